package io.lorralor.sdk.sectionsurvey.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sdk.sectionsurvey.databinding.ButtonContainerForSectionBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager
import io.lorralor.sharedmodule.model.KmmParseObject
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class MTKSurveyNavigationBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var prevSection: ((Unit) -> Unit)? = null
    var back: ((Unit) -> Unit)? = null
    var skip: ((Any) -> Unit)? = null
    var next: ((Unit) -> Unit)? = null
    var confirm: ((Unit) -> Unit)? = null
    var currentItem: Any? = null

    val binding = ButtonContainerForSectionBinding.inflate(LayoutInflater.from(context), this, true)

    private fun onNextClicked(view: View) {
        ViewUtils.performHaptic(view)
        next?.invoke(Unit)
    }

    private fun onConfirmClicked(view: View) {
        ViewUtils.performHaptic(view)
        confirm?.invoke(Unit)
        // The spinner replaces the confirm button until setLoadingSpinner(false) is called.
        setLoadingSpinner(true)
    }

    private fun onSkipClicked(view: View) {
        ViewUtils.performHaptic(view)
        // Nothing is skipped until showItem has stored a non-null item.
        currentItem?.let { skip?.invoke(it) }
    }

    private fun onBackClicked(view: View) {
        ViewUtils.performHaptic(view)
        back?.invoke(Unit)
    }

    private fun setBackVisible(visible: Boolean) {
        binding.prevButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setAnswerVisible(visible: Boolean) {
        binding.completeButtonContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setNextVisible(visible: Boolean) {
        binding.nextButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setSkipVisible(visible: Boolean) {
        binding.skipButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun showItem(packType: String?, item: Any?) {

        KmmSurveyDataManager.section

        // A null item keeps these settings, so the item checks below are not reached.
        if (item == null) {
            setAnswerVisible(false)
            setSkipVisible(false)
            setNextVisible(true)
            setBackVisible(false)
            currentItem = null
            return
        }

        /**
         * Item: Question
         * First Question 나 Last Question 인 경우 다른 UI 를 나타나게 한다.
         */
        currentItem = item

        // Interview items show only the answer control, and every navigation button is hidden.
        if(packType == "interview") {
            setAnswerVisible(KmmSurveyValidationManager.validateOnSurveyQuestion(item as KmmSurveyQuestion))
            setSkipVisible(false)
            setNextVisible(false)
            setBackVisible(false)
        }
        else {
            val firstItem = KmmSurveyDataManager.dataObjects?.firstOrNull() as? KmmParseObject
            val isFirst = (firstItem?.objectId == (item as? KmmParseObject)?.objectId)
            val lastItem = KmmSurveyDataManager.dataObjects?.lastOrNull() as? KmmParseObject
            val isLast = (lastItem?.objectId == (item as? KmmParseObject)?.objectId)
            val isFirstAndLast = isFirst && isLast

            if (item is KmmSurveyQuestion) {
                // Going on is offered once the question's answer passes its validation.
                val availability: Boolean = KmmSurveyValidationManager.validateOnSurveyQuestion(item)
                // Skip is offered only for questions that are not required.
                setSkipVisible(!item.isRequired)
                // isFirstAndLast must be tested first, because it also satisfies both isLast and
                // isFirst. Answering is offered only on the last item, and earlier items show next
                // instead. Both are gated on the question's validation.
                when {
                    isFirstAndLast -> {
                        setAnswerVisible(availability)
                        setNextVisible(false)
                        setBackVisible(false)
                    }
                    isLast -> {
                        setNextVisible(false)
                        setAnswerVisible(availability)
                        setBackVisible(true)
                    }
                    isFirst -> {
                        setAnswerVisible(false)
                        setNextVisible(availability)
                        setBackVisible(false)
                    }
                    else -> {
                        setNextVisible(availability)
                        setAnswerVisible(false)
                        setBackVisible(true)
                    }
                }
            }
        }

    }

    fun setCallbacks(prevSectionCallback: (Unit) -> Unit, backCallback: (Unit) -> Unit, nextCallBack: (Unit) -> Unit, skipCallback: (Any) -> Unit, confirmCallback: (Unit) -> Unit) {
        this.prevSection = prevSectionCallback
        this.back = backCallback
        this.skip = skipCallback
        this.next = nextCallBack
        this.confirm = confirmCallback

        // The buttons have no click listeners until this is called, so callbacks set directly on
        // the properties are never triggered before it.
        binding.nextButton.setOnClickListener { this.onNextClicked(it) }
        binding.completeButton.setOnClickListener { this.onConfirmClicked(it) }
        binding.skipButton.setOnClickListener { this.onSkipClicked(it) }
        binding.prevButton.setOnClickListener { this.onBackClicked(it) }
    }

    /**
     * Hiding the spinner brings actionButton back, and footerLayout is visible only while loading.
     */
    fun setLoadingSpinner(show: Boolean) {
        if (show) {
            binding.completeLoadingSpinnerContainer.visibility = View.VISIBLE
            binding.completeLoadingSpinner.animate()
            binding.completeButton.visibility = View.GONE
        } else {
            binding.completeLoadingSpinnerContainer.visibility = View.GONE
            binding.completeButton.visibility = View.VISIBLE
        }
    }

}

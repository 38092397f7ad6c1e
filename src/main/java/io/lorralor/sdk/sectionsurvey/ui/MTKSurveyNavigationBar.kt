package io.lorralor.sdk.sectionsurvey.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.binding.LoadingBinding
import app.cloud.AnswerQueue
import app.cloud.SurveyDataManager
import io.lorralor.sdk.common.util.ViewUtils
import app.question.model.KmmModel
import app.question.model.SurveyQuestion
import app.upload.AnswerMessages

class MTKSurveyNavigationBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var prevSection: ((Unit) -> Unit)? = null
    var back: ((Unit) -> Unit)? = null
    var skip: ((Any) -> Unit)? = null
    var next: ((Unit) -> Unit)? = null
    var confirm: ((Unit) -> Unit)? = null
    var currentItem: Any? = null

    val binding = LoadingBinding.inflate(LayoutInflater.from(context), this, true)

    private fun onPrevSectionClicked(view: View) {
        ViewUtils.performHaptic(view)
        prevSection?.invoke(Unit)
    }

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
        binding.secondaryButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setAnswerVisible(visible: Boolean) {
        binding.contentLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setNextVisible(visible: Boolean) {
        binding.primaryButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setPrevSectionVisible(visible: Boolean) {
        binding.tertiaryButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setSkipVisible(visible: Boolean) {
        binding.closeButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun showItem(packType: String?, item: Any?) {

        SurveyDataManager.getSection()

        // Outside interview packs, a null item then reaches the else branch, where the
        // SurveyQuestion check leaves these settings unchanged.
        if (item == null) {
            setAnswerVisible(false)
            setSkipVisible(false)
            setNextVisible(true)
            setPrevSectionVisible(false)
            setBackVisible(false)
        }

        /**
         * Item: Question
         * First Question 나 Last Question 인 경우 다른 UI 를 나타나게 한다.
         */
        currentItem = item

        // Interview items show only the answer control, and every navigation button is hidden.
        if(packType == "interview") {
            setAnswerVisible(AnswerQueue.isAccessible(item as SurveyQuestion))
            setSkipVisible(false)
            setNextVisible(false)
            setPrevSectionVisible(false)
            setBackVisible(false)
        }
        else {
            val firstItem = SurveyDataManager.getSurveyItems()?.firstOrNull() as? KmmModel
            // The first item counts as first only while AnswerMessages is unavailable. Otherwise
            // it falls into a later branch and gets a back button.
            val isFirst = (firstItem?.objectId == (item as? KmmModel)?.objectId) && !AnswerMessages.isAvailable()
            val lastItem = SurveyDataManager.getSurveyItems()?.lastOrNull() as? KmmModel
            val isLast = (lastItem?.objectId == (item as? KmmModel)?.objectId)
            val isFirstAndLast = isFirst && isLast

            if (item is SurveyQuestion) {
                val availability: Boolean = AnswerQueue.isAccessible(item)
                // Skip is offered only for questions that are not enabled.
                setSkipVisible(!item.enabled)
                // isFirstAndLast must be tested first, because it also satisfies both isLast and
                // isFirst. Answering is offered only on the last item, and earlier items show next
                // instead. Both are gated on AnswerQueue access.
                when {
                    isFirstAndLast -> {
                        setAnswerVisible(availability)
                        setNextVisible(false)
                        setBackVisible(false)
                        setPrevSectionVisible(false)
                    }
                    isLast -> {
                        setNextVisible(false)
                        setAnswerVisible(availability)
                        setBackVisible(true)
                        setPrevSectionVisible(false)
                    }
                    isFirst -> {
                        setAnswerVisible(false)
                        setNextVisible(availability)
                        setBackVisible(false)
                        setPrevSectionVisible(false)
                    }
                    else -> {
                        setNextVisible(availability)
                        setAnswerVisible(false)
                        setBackVisible(true)
                        setPrevSectionVisible(false)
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
        binding.tertiaryButton.setOnClickListener { this.onPrevSectionClicked(it) }
        binding.primaryButton.setOnClickListener { this.onNextClicked(it) }
        binding.actionButton.setOnClickListener { this.onConfirmClicked(it) }
        binding.closeButton.setOnClickListener { this.onSkipClicked(it) }
        binding.secondaryButton.setOnClickListener { this.onBackClicked(it) }
    }

    /**
     * Hiding the spinner brings actionButton back, and footerLayout is visible only while loading.
     */
    fun setLoadingSpinner(show: Boolean) {
        if (show) {
            binding.footerLayout.visibility = View.VISIBLE
            binding.progressIndicator.animate()
            binding.actionButton.visibility = View.GONE
        } else {
            binding.footerLayout.visibility = View.GONE
            binding.actionButton.visibility = View.VISIBLE
        }
    }

}

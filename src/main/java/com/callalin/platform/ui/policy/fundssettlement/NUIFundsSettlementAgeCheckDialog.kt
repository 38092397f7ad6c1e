/*
 * Collects a birth year and month from the user, confirms the choice in an alert, then hands it to
 * a caller-supplied policy validation callback. The returned case decides the next step: an item
 * confirmation dialog or a parent consent dialog. Item name, detail lines and total price travel
 * in the fragment arguments into createView, and from there they are forwarded with the policy
 * terms to whichever dialog opens next. Results from that dialog, or a cancel from here, pass
 * through handleResult to the result listener, and then this dialog dismisses itself.
 */
package com.callalin.platform.ui.policy.fundssettlement

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.NUIDatePickerDialog
import com.callalin.platform.ui.common.NUIDatePickerView
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.policy.view.NUISettlementFundAgeCheckView
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIToastUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class NUIFundsSettlementAgeCheckDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {
    private lateinit var context: Context
    /**
     * A value of -1 means no date has been picked yet. onConfirm returns early until the picker
     * has stored a year and month of at least 1.
     */
    private var currentYear = -1
    private var currentMonth = -1
    private var resultListener: ((NXToyResult) -> Unit)? = null

    private var itemName: String = ""
    private var itemDetailsList: List<String> = listOf()
    private var totalPrice: String = ""

    /**
     * Receives the activity and the yyyyMM string. It reports back through the inner callback with
     * an error code, an error text and a case number that selects the follow-up dialog.
     */
    private var policyValidation: ((Activity, String, (Int, String, Int) -> Unit) -> Unit)? = null
    private var policyTerms: List<NXToyTerm>  = listOf()

    /**
     * Built lazily as a full-size overlay that starts hidden. createView adds it to the root view
     * so showProgress can cover the form while validation runs.
     */
    override val progressView: NUIProgressBar by lazy {
        NUIProgressBar(activity).apply {
            layoutParams =
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            visibility = View.GONE
        }
    }

    companion object {
        const val TAG = "NUIFundsSettlementAgeCheckDialog"
        const val KEY_ITEM_NAME = "itemName"
        const val KEY_ITEM_DETAILS_LIST = "itemDetailsList"
        const val KEY_TOTAL_PRICE = "totalPrice"

        @JvmStatic
        fun newInstance(
            activity: Activity,
            itemName: String,
            itemDetailsList: List<String>,
            totalPrice: String
        ): NUIFundsSettlementAgeCheckDialog =
            NUIFundsSettlementAgeCheckDialog().apply {
                // The item data goes into the arguments so createView can read it back.
                arguments = Bundle().apply {
                    putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                    putString(KEY_ITEM_NAME, itemName)
                    // Copied into an ArrayList because putStringArrayList accepts only that type.
                    putStringArrayList(KEY_ITEM_DETAILS_LIST, ArrayList(itemDetailsList))
                    putString(KEY_TOTAL_PRICE, totalPrice)
                }
            }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.nui_settlement_fund_age_check_view, container, false).also { view ->
            val settlementFundAgeCheckView = view as NUISettlementFundAgeCheckView
            settlementFundAgeCheckView.addView(progressView)
            // All text in this dialog comes from this Japanese-localized context, whatever the
            // device locale. Because it is assigned here, onConfirm and the picker listener depend
            // on createView having run first.
            context = NUILocaleManager.localizedContext(applicationContext, NXPLocale.LOCALE.JA_JP)

            // 전달받은 파라미터 저장
            itemName = arguments.getString(KEY_ITEM_NAME) ?: ""
            // Missing arguments fall back to empty values rather than failing.
            itemDetailsList = arguments.getStringArrayList(KEY_ITEM_DETAILS_LIST) ?: listOf()
            totalPrice = arguments.getString(KEY_TOTAL_PRICE) ?: ""

            settlementFundAgeCheckView.setTitle(context.getString(R.string.npsettlementfund_title))
            val description = String.format(context.getString(R.string.npsettlementfund_desc), itemName)
            settlementFundAgeCheckView.setDescriptionText(description)

            // Picking a date is the only path that enables the confirm button, which keeps
            // onConfirm from running with the initial -1 values.
            val datePickerListener = object : NUIDatePickerView.NXPDatePickerListener {
                override fun onConfirm(year: Int, month: Int) {
                    currentYear = year
                    currentMonth = month
                    val birthDayString = String.format(context.getString(R.string.npsettlementfund_birthday), currentYear, currentMonth)
                    settlementFundAgeCheckView.setBirthDay(birthDayString)
                    settlementFundAgeCheckView.setConfirmButtonEnabled(true)
                }
                // Cancelling keeps any earlier selection and the current button state.
                override fun onCancel() { }
            }

            settlementFundAgeCheckView.setConfirmButton(context.getString(R.string.confirm), object : NUIClickListener() {
                override fun onSwallowClick(v: View) { onConfirm() }
            })
            settlementFundAgeCheckView.setOnBirthDayEditTextClickListener(object : NUIClickListener() {
                override fun onSwallowClick(v: View) {
                    // The picker opens only while the dialog is attached to an activity; otherwise
                    // the click does nothing.
                    activity?.let { activ ->
                        NUIDatePickerDialog.newInstance(activ).apply {
                            setDatePickerListener(datePickerListener)
                        }.showDialog(activ, "NUIDatePickerDialog")
                    }
                }
            })
            settlementFundAgeCheckView.setOnCloseButtonClickListener(object : NUIClickListener() {
                override fun onSwallowClick(v: View) { onBackPressed() }
            })
        }

    private fun onConfirm() {
        if (currentYear < 1 || currentMonth < 1) return
        // Year and month are passed as strings into the confirmation message.
        val confirmText = String.format(context.getString(R.string.npsettlementfund_birthday_confirm_desc), currentYear.toString(), currentMonth.toString())
        NUIAlertDialog(activity).apply {
            setMessage(confirmText)
            setPositiveButton(context.getString(R.string.yes), object : NUIClickListener() {
                override fun onSwallowClick(v: View) { validate() }
            })
            setNegativeButton(context.getString(R.string.no), null)
        }.show()
    }

    /**
     * 생년월일 검증 처리
     */
    private fun validate() {
        // No zero padding is applied. For example, 2005 and 3 give "20053", while 2005 and 11 give
        // "200511".
        val yyyyMM = String.format("%s%s", currentYear, currentMonth)
        showProgress()
        // If no validation callback is set, the elvis branch hides the progress bar straight away.
        // When the callback is set, the progress bar stays visible until the callback reports
        // back.
        policyValidation?.invoke(activity, yyyyMM) { errorCode, errorText, errorCase ->
            hideProgress()
            if(errorCode == NXToyErrorCode.SUCCESS.code) {
                // Cases 0 and 2 both open the parent consent dialog, and case 1 opens the item
                // confirmation. Any other case leaves this dialog open with nothing further shown.
                when (errorCase) {
                    0 -> {
                        showSettlementFundParentConfirm()
                    }
                    1 -> {
                        showSettlementFundItemConfirm()
                    }
                    2 -> {
                        showSettlementFundParentConfirm()
                    }
                }
            } else {
                // The toast is launched on the main dispatcher, so it reaches the UI even if the
                // callback arrives on another thread.
                MainScope().launch {
                    NUIToastUtil.show(activity, errorText, 0)
                }
            }
        } ?: hideProgress()
    }

    /**
     * 아이템 확인 다이얼로그 표시
     */
    private fun showSettlementFundItemConfirm() {
        val fundsSettlementItemConfirmDialog =
            NUIFundsSettlementItemConfirmDialog.newInstance(
                activity,
                itemName,
                itemDetailsList,
                totalPrice
            )
        // The follow-up dialog's result comes back through handleResult, so the outer listener
        // hears it and this dialog closes as well.
        fundsSettlementItemConfirmDialog.setResultListener { result -> handleResult(result) }
        fundsSettlementItemConfirmDialog.setPolicyTerms(policyTerms)

        fundsSettlementItemConfirmDialog.showDialog(
            activity,
            "NUIFundsSettlementItemConfirmDialog"
        )
    }

    /**
     * 부모 동의 확인 다이얼로그 표시
     */
    private fun showSettlementFundParentConfirm() {
        val fundsSettlementParentConfirmDialog =
            NUIFundsSettlementParentConfirmDialog.newInstance(
                activity,
                itemName,
                itemDetailsList,
                totalPrice
            )
        // This is the same routing as the item dialog: the policy terms must be set on this dialog
        // beforehand, or an empty list is forwarded.
        fundsSettlementParentConfirmDialog.setResultListener { result -> handleResult(result) }
        fundsSettlementParentConfirmDialog.setPolicyTerms(policyTerms)

        fundsSettlementParentConfirmDialog.showDialog(
            activity,
            "NUIFundsSettlementParentConfirmDialog"
        )
    }

    /**
     * 결과를 외부로 전달 후 다이얼로그 종료
     */
    internal fun handleResult(result: NXToyResult) {
        // The listener is notified before dismissal, and nothing happens if no listener is
        // registered.
        resultListener?.invoke(result)
        dismiss()
    }

    override fun onBackPressed() {
        // The close button and back both report a user-cancel result before the base back handling
        // runs.
        handleResult(NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.code, "user cancel", "user cancel"))
        super.onBackPressed()
    }

    /**
     * These terms are only stored here and are passed on unchanged to the follow-up dialog.
     */
    fun setPolicyTerms(policyTerms: List<NXToyTerm>) {
        this.policyTerms = policyTerms
    }

    /**
     * This must be set before the user confirms a date, or validation silently does nothing.
     */
    fun setPolicyValidation(policyValidation: (Activity, String, (Int, String, Int) -> Unit) -> Unit) {
        this.policyValidation = policyValidation
    }

    /**
     * The listener receives exactly one result per call to handleResult.
     */
    fun setResultListener(listener: (NXToyResult) -> Unit) {
        resultListener = listener
    }
}

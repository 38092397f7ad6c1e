/*
 * Shows a settlement-fund confirmation view, localized to JA_JP, asking yes or no about the item
 * name and the total price. Yes opens NUIFundsSettlementItemConfirmDialog with the same arguments
 * and terms and passes its result through this dialog's handleResult, so the caller's one listener
 * gets a single outcome. No reports SETTLEMENT_FUND_DISAGREE and the close button reports
 * SETTLEMENT_FUND_USER_CANCELED, each through handleResult. The view's back button only runs the
 * base back handling and reports nothing.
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
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.policy.view.NUISettlementFundParentConfirmView
import com.callalin.platform.ui.util.NUILocaleManager

class NUIFundsSettlementParentConfirmDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {

    companion object {
        const val TAG = "NUIFundsSettlementParentConfirmDialog"

        const val KEY_ITEM_NAME = "itemName"
        const val KEY_ITEM_DETAILS_LIST = "itemDetailsList"
        const val KEY_TOTAL_PRICE = "totalPrice"

        fun newInstance(activity: Activity, itemName: String, itemDetailsList: List<String>, totalPrice: String): NUIFundsSettlementParentConfirmDialog {
            return NUIFundsSettlementParentConfirmDialog().apply {
                arguments = Bundle().apply {
                    putInt("android:theme", getToyDefaultTheme(activity))
                    putString(KEY_ITEM_NAME, itemName)
                    putStringArrayList(KEY_ITEM_DETAILS_LIST, ArrayList(itemDetailsList))
                    putString(KEY_TOTAL_PRICE, totalPrice)
                }
            }
        }

    }

    // Dependencies
    private lateinit var context: Context
    /**
     * Kept only on this instance and shared by both paths: this dialog's own disagree and cancel
     * results, and the results relayed from the item dialog.
     */
    private var resultListener: ((nxToyResult: NXToyResult) -> Unit)? = null
    private var policyTerms: List<NXToyTerm> = emptyList()

    // Arguments
    private var itemName: String = ""
    /**
     * This dialog never displays the list; it only passes it on to the item dialog.
     */
    private var itemDetailsList: List<String> = emptyList()
    private var totalPrice: String = ""

    // Views
    override val progressView by lazy {
        NUIProgressBar(activity).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            visibility = View.GONE
        }
    }

    fun setResultListener(listener: (NXToyResult) -> Unit) {
        resultListener = listener
    }

    fun setPolicyTerms(policyTerms: List<NXToyTerm>) {
        this.policyTerms = policyTerms
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.nui_settlement_fund_parent_confirm_view, container, false) as NUISettlementFundParentConfirmView
        // The title, description and button labels come from this JA_JP context, not from the host
        // activity.
        context = NUILocaleManager.localizedContext(applicationContext, NXPLocale.LOCALE.JA_JP)

        // A missing argument becomes an empty string or an empty list, and itemName and totalPrice
        // fill the description's format string.
        arguments.getString(KEY_ITEM_NAME).also { itemName = it.orEmpty() }
        arguments.getStringArrayList(KEY_ITEM_DETAILS_LIST).also { itemDetailsList = it.orEmpty() }
        arguments.getString(KEY_TOTAL_PRICE).also { totalPrice = it.orEmpty() }

        // 타이틀
        view.setTitle(context.getString(R.string.npsettlementfund_minor_agree_title))

        // 확인 메세지
        view.setDescriptionText(String.format(context.getString(R.string.npsettlementfund_minor_agree_desc), itemName, totalPrice))

        // 확인버튼
        view.setYesButton(context.getString(R.string.yes), object : NUIClickListener() {
            public override fun onSwallowClick(v: View) {
                // '예'를 눌렀을 경우, 이용자 동의확인 성공으로, 결제 로직을 진행시킨다.
                showSettlementFundItemConfirm()
            }
        })

        // 취소버튼
        view.setNoButton(context.getString(R.string.no), object : NUIClickListener() {
            public override fun onSwallowClick(v: View) {
                // '아니오'를 버튼을 눌렀을 경우 에러 메세지, 에러코드와 함께 콜백을 발생시킨다.
                handleResult(NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_DISAGREE.code, "Not agree", "Not agree").apply {
                    // The item dialog puts this same tag on its success result, so a listener
                    // tells the two apart by code: SETTLEMENT_FUND_DISAGREE here versus 0 there.
                    this.requestTag = NXToyRequestTag.GetPolicyList.value
                })
                dismiss()
            }
        })

        // 닫기버튼
        view.setOnCloseButtonClickListener(object : NUIClickListener() {
            public override fun onSwallowClick(view: View) {
                handleResult(NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.code, "user cancel", "user cancel"))
            }
        })

        // 뒤로가기버튼
        view.setOnBackButtonClickListener(object : NUIClickListener() {
            override fun onSwallowClick(v: View) {
                onBackPressed()
            }
        })

        return view
    }

    /**
     * Unlike the item dialog's override, this reports no result before the base handling runs.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun handleResult(nxToyResult: NXToyResult) {
        // Called for disagree and close, and by the item dialog's listener; since the child calls
        // its listener before dismissing itself, this parent closes first.
        resultListener?.invoke(nxToyResult)
        dismiss()
    }

    private fun showSettlementFundItemConfirm() {
        // This dialog is not dismissed here and stays behind the item dialog until that dialog
        // reports. Trace: yes in the item alert calls the child's listener, which calls
        // handleResult here; the outer listener gets code 0, the parent dismisses, and then the
        // child dismisses.
        NUIFundsSettlementItemConfirmDialog.newInstance(activity, itemName, itemDetailsList, totalPrice).apply {
            setResultListener {
                handleResult(it)
            }
            // The terms are copied from this dialog when yes is pressed, so they must be set on
            // the parent before that.
            setPolicyTerms(this@NUIFundsSettlementParentConfirmDialog.policyTerms)
        }.showDialog(activity, NUIFundsSettlementItemConfirmDialog.TAG)
    }

}

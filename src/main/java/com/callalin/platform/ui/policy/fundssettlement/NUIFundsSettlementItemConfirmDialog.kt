/*
 * Shows a settlement-fund confirmation view, localized to JA_JP, listing the item lines, the total
 * price and a link for each policy term, then asks yes or no in an alert before accepting the
 * purchase. Set the terms before the dialog is shown, since createView reads them once, and set
 * the listener before any button is pressed. Every exit goes through handleResult: code 0 tagged
 * GetPolicyList after the alert's yes, or SETTLEMENT_FUND_USER_CANCELED from the close button or a
 * back press.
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
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.policy.view.NUISettlementFundItemConfirmView
import com.callalin.platform.ui.util.NUILocaleManager

class NUIFundsSettlementItemConfirmDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {

    companion object {
        const val TAG = "NUIFundsSettlementItemConfirmDialog"

        const val KEY_ITEM_NAME = "itemName"
        const val KEY_ITEM_DETAILS_LIST = "itemDetailsList"
        const val KEY_TOTAL_PRICE = "totalPrice"

        /**
         * Packs the theme from getToyDefaultTheme and the display values into the arguments
         * bundle, copying the list into an ArrayList because putStringArrayList takes only that
         * type.
         */
        fun newInstance(activity: Activity, itemName: String, itemDetailsList: List<String>, totalPrice: String): NUIFundsSettlementItemConfirmDialog {
            return NUIFundsSettlementItemConfirmDialog().apply {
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
     * Held only on this instance, not in the arguments bundle; if it is null, handleResult still
     * dismisses but no caller learns the outcome.
     */
    private var resultListener: ((nxToyResult: NXToyResult) -> Unit)? = null
    private var policyTerms: List<NXToyTerm> = emptyList()

    // Arguments
    private var itemName: String = ""
    private var itemDetailsList: List<String> = emptyList()
    /**
     * Computed on first read, which happens in createView after itemDetailsList is filled; a read
     * before that would freeze it as the bare postfix. Example: ["A x1", "B x2"] gives "A x1\nB
     * x2\n", and an empty list gives "\n".
     */
    private val itemsString: String by lazy { itemDetailsList.joinToString(separator = "\n", postfix = "\n") }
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
        val view = inflater.inflate(R.layout.nui_settlement_fund_item_confirm_view, container, false) as NUISettlementFundItemConfirmView
        // The title, texts, button labels and alert strings all come from this JA_JP context,
        // which must be set before onConfirm can run.
        context = NUILocaleManager.localizedContext(applicationContext, NXPLocale.LOCALE.JA_JP)

        arguments.getString(KEY_ITEM_NAME).also { itemName = it.orEmpty() }
        arguments.getStringArrayList(KEY_ITEM_DETAILS_LIST).also { itemDetailsList = it.orEmpty() }
        arguments.getString(KEY_TOTAL_PRICE).also { totalPrice = it.orEmpty() }

        // 타이틀
        view.setTitle(context.getString(R.string.npsettlementfund_item_confirm_title))

        // 아이템명
        view.setItemDetailText(String.format(context.getString(R.string.npsettlementfund_item_confirm_name), itemsString))

        // 아이템 구매금액
        view.setItemPriceText(String.format(context.getString(R.string.npsettlementfund_item_confirm_price), totalPrice))

        // 약관
        for (term in policyTerms) {
            // Each term gets its own row, and tapping it opens that term's detail by termID on the
            // host activity.
            view.addTerm(term.title, object : NUIClickListener() {
                override fun onSwallowClick(v: View) {
                    NXPTermsManager.getInstance().showTermsDetail(activity, term.termID)
                }
            })
        }

        // 구매하기버튼
        view.setOnConfirmButton(context.getString(R.string.npsettlementfund_item_purchase), object : NUIClickListener() {
            public override fun onSwallowClick(v: View) {
                // 확인 입력 다이얼로그 표시
                onConfirm()
            }
        })

        // 닫기버튼
        view.setOnCloseButtonClickListener(object : NUIClickListener() {
            public override fun onSwallowClick(view: View) {
                handleResult(NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.code, "user cancel", "user cancel"))
            }
        })

        return view
    }

    private fun onConfirm() {
        NUIAlertDialog(activity).apply {
            // The qualified receiver makes the message use this dialog's JA_JP context rather than
            // any context member of the alert inside apply; the message is formatted with the
            // joined item lines and the total.
            setMessage(String.format(this@NUIFundsSettlementItemConfirmDialog.context.getString(R.string.npsettlementfund_item_confirm_desc), itemsString, totalPrice))
            setPositiveButton(this@NUIFundsSettlementItemConfirmDialog.context.getString(R.string.yes), object : NUIClickListener() {
                override fun onSwallowClick(v: View) {
                    // Code 0 with empty messages reports the user's agreement, with the same
                    // GetPolicyList tag that the parent dialog puts on its disagree result.
                    handleResult(NXToyResult(0, "", "").apply {
                        this.requestTag = NXToyRequestTag.GetPolicyList.value
                    })
                }
            })
            // With no listener here, choosing no sends no result and leaves this confirm dialog
            // open.
            setNegativeButton(this@NUIFundsSettlementItemConfirmDialog.context.getString(R.string.no), null)
            show()
        }
    }

    override fun onBackPressed() {
        // The cancel result is reported and the dialog dismissed before the base back handling
        // runs.
        handleResult(NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.code, "user cancel", "user cancel"))
        super.onBackPressed()
    }

    private fun handleResult(nxToyResult: NXToyResult) {
        // The listener runs before dismiss; when the parent dialog owns the listener, that call
        // closes the parent too, so one result closes both.
        resultListener?.invoke(nxToyResult)
        dismiss()
    }

}

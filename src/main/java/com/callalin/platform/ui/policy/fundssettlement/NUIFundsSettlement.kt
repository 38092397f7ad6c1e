/*
 * Shows a funds-settlement confirmation dialog before a purchase, and picks the dialog from the
 * policy status. Status 2 opens an age-check dialog, and its validation hook calls putPolicy with
 * the entered birth value and the device's network codes. putPolicy answers the dialog through a
 * callback as (errorCode, errorText, isSubscription). Status 1 opens an item-confirmation dialog
 * that only shows the terms. Both dialogs hand their result to the caller's listener, while any
 * other status shows nothing and never calls the listener.
 */
package com.callalin.platform.ui.policy.fundssettlement

import android.app.Activity
import android.content.Context
import com.callalin.core.push.NXPPolicy
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.toylog.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.bolt.policy.NXPPutFundsSettlementPolicyResponse
import com.callalin.core_ktx.core.utils.NXPTelephonyUtil
import com.callalin.core_ktx.policy.NXPFundsSettlement

class NUIFundsSettlement {

    /**
     * This is reached only through the age-check dialog's validation hook, and every path ends in
     * exactly one call to policyValidationCallback.
     */
    private fun putPolicy(
        applicationContext: Context,
        birth: String,
        policyValidationCallback: (Int, String, Int) -> Unit
    ) {
        val mcc = NXPTelephonyUtil.getMcc(applicationContext)
        val mnc = NXPTelephonyUtil.getMnc(applicationContext)

        var mccInt = 0
        var mncInt = 0
        // Both values are stored only after both parses succeed. For example, mcc "310" with mnc
        // null gives 310 and 0, but mcc "310" with mnc "ab" leaves both at 0.
        try {
            val parsedMcc = mcc?.toInt() ?: 0
            val parsedMnc = mnc?.toInt() ?: 0
            mccInt = parsedMcc
            mncInt = parsedMnc
        } catch (e: Exception) {
            // both codes stay 0 when either one is not numeric
        }

        NXPFundsSettlement.putFundsSettlementPolicy(mccInt,
            mncInt,
            birth,
            object : NXPNetworkCallback<NXPPutFundsSettlementPolicyResponse> {
                override fun onFailure(error: NXPError) {
                    // On a transport failure, the error's own code is passed on, with empty text
                    // when none is given and 0 for the subscription flag.
                    policyValidationCallback(error.errorCode, error.errorText ?: "", 0)
                }

                override fun onSuccess(response: NXPPutFundsSettlementPolicyResponse) {
                    val errorCode = response.errorCode
                    val errorText = response.errorText ?: ""
                    // A response that arrives but carries a non-success code is reported the same
                    // way as a failure, with subscription 0.
                    if (errorCode != NXToyErrorCode.SUCCESS.code) {
                        policyValidationCallback(errorCode, errorText, 0)
                        return
                    }

                    ToyLog.d("putPolicy: result - ${response.result}")
                    // When the result is missing, the subscription flag falls back to 0 even
                    // though the call succeeded.
                    val isSubscription = response.result?.isSubscription ?: 0
                    policyValidationCallback(errorCode, errorText, isSubscription)
                }
            })
    }

    fun showFundsSettlement(
        activity: Activity,
        policy: NXPPolicy,
        itemName: String,
        itemDetailsList: List<String>,
        totalPrice: String,
        listener: (NXToyResult) -> Unit
    ) {
        // Status 2 is the only branch that validates the user on the server before confirming.
        if (policy.status == 2) {
            NUIFundsSettlementAgeCheckDialog.newInstance(activity,
                itemName,
                itemDetailsList,
                totalPrice).apply {
                setResultListener { result ->
                    listener(result)
                }
                // The dialog supplies the context, the birth value and its own callback, which are
                // passed straight to putPolicy.
                setPolicyValidation { applicationContext, birth, policyValidationCallback ->
                    putPolicy(applicationContext, birth, policyValidationCallback)
                }
                setPolicyTerms(policy.termsList)
                showDialog(activity, "NUIFundsSettlementAgeCheckDialog")
            }
        } else if (policy.status == 1) {
            // Status 1 gets a plain confirmation that makes no server call.
            NUIFundsSettlementItemConfirmDialog.newInstance(
                activity, itemName, itemDetailsList, totalPrice
            ).apply {
                    setResultListener { result ->
                        listener(result)
                    }
                    setPolicyTerms(policy.termsList)
                    showDialog(activity, "NUIFundsSettlementItemConfirmDialog")
                }
        }
    }
}

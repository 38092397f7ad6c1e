package com.callalin.platform.ui.push

import android.app.Activity
import android.content.Context
import com.callalin.core.push.NXPPolicy
import com.callalin.core.requestpostman.result.NXToyError
import com.callalin.core.session.model.NXToyTerm

/**
 * Internal policy operations. Results arrive through listeners, not return values. Several
 * listeners are suspend functions and must be invoked from a coroutine.
 */
internal interface PolicyManagerDelegate {
    fun getPolicyListV2(context: Context, listener: suspend (List<NXPPolicy>?) -> Unit)
    fun setPushPolicy(context: Context, pushPolicies: NUIPushPolicies, listener: (Boolean)-> Unit)
    fun showPermissionNoticeDialog(activity: Activity, listener:(Boolean)-> Unit)
    fun getPhoneNumberAfterGrantPermission(activity: Activity, listener: (String?, NXToyError?) -> Unit)
    fun getPolicyTermsListFromLoginTermsList(loginTermsList:List<NXToyTerm>, phoneNumberPolicy: NXPPolicy?): List<NXToyTerm>
    fun getPolicyStatus(signUpTermsList: List<NXToyTerm>, policy: NXPPolicy): Int
    fun putPhoneNumberPolicy(phoneNumber: String, listener: suspend (Boolean, NXToyError?) -> Unit)
    fun putEmailPolicy(email: String, listener: suspend (Boolean, NXToyError?) -> Unit)
    fun deletePhoneNumberPolicy(phoneNumber: String, listener: suspend (Boolean, NXToyError?) -> Unit)
    fun deleteEmailPolicy(email: String, listener: suspend (Boolean, NXToyError?) -> Unit)
}

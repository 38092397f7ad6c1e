package com.callalin.platform.ui.push

import android.app.Activity
import android.content.Context
import com.callalin.core.push.NXPPolicy
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.model.NUIError

/**
 * Internal policy operations. Results arrive through listeners, not return values; each gets an NUIError whose
 * code is 0 on success. The collection listeners also get the policy's type, status and the terms step.
 */
interface PolicyManagerDelegate {
    fun getPolicyListV2(context: Context, listener: (NUIError, List<NXPPolicy>) -> Unit)
    fun setPushPolicy(context: Context, policies: NUIPushPolicies?, listener: ((NUIError) -> Unit)?)
    fun showPermissionNoticeDialog(activity: Activity, listener: (NUIError?) -> Unit)
    fun getPhoneNumberAfterGrantPermission(activity: Activity, listener: (NUIError, String) -> Unit)
    fun getPolicyTermsListFromLoginTermsList(loginTermsList: List<NXToyTerm>, policy: NXPPolicy?): List<NXToyTerm>
    fun getPolicyStatus(signUpTermsList: List<NXToyTerm>, policy: NXPPolicy): Int
    fun putPhoneNumberPolicy(phoneNumber: String, listener: (NUIError, Int, Int, Int) -> Unit)
    fun putEmailPolicy(emailId: String, listener: (NUIError, Int, Int, Int) -> Unit)
    fun deletePhoneNumberPolicy(phoneNumber: String, listener: (NUIError, Int, Int, Int) -> Unit)
    fun deleteEmailPolicy(emailId: String, listener: (NUIError, Int, Int, Int) -> Unit)
}

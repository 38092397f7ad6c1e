/*
 * Shows the advertising push settings dialog for a logged-in user. It first checks for a valid
 * session, then fills in a default title when no option is given. It hands the policy and terms
 * delegates, the authentication environment and the result listener to NUIAdInformationDialog,
 * then shows it. Without a session the listener gets an auth-not-valid error and no dialog opens.
 */
package com.callalin.platform.ui.push

import android.app.Activity
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.push.interfaces.NUIPushMenu
import com.callalin.platform.ui.push.interfaces.NUIPushSetting
import com.callalin.platform.ui.util.NUILocaleManager

public class NUIPushMenuImplV2 : NUIPushMenu {

    override fun showMenu(
        activity: Activity,
        setting: NUIPushSetting,
        policyDelegate: PolicyManagerDelegate,
        termsDelegate: TermsManagerDelegate,
        currentAuthenticationEnvironment: NXPAuthenticationEnvironment,
        option: NUIPushMenuOption?,
        listener: ((error: NUIError?) -> Unit)?
    ) {
        val session = NXToySessionManager.getInstance().validSession
        // The listener is nullable, so a missing session with no listener returns silently.
        if (session == null) {
            listener?.invoke(NUIError(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, "not logged in user", ""))
            return
        }

        // The default option sets only the title; every label name keeps its empty-string default.
        val option = option ?: NUIPushMenuOption(NUILocaleManager.getString(activity.applicationContext, R.string.npres_advertisement_receiption_setting_title))
        val adInformationDialog = NUIAdInformationDialog.newInstance(activity, option)
        adInformationDialog.policyManagerDelegate = policyDelegate
        adInformationDialog.termsManagerDelegate = termsDelegate
        adInformationDialog.currentAuthenticationEnvironment = currentAuthenticationEnvironment
        adInformationDialog.resultListener = listener
        adInformationDialog.showDialog(activity, "NUIAdInformationDialog")
    }
}

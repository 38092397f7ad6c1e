package com.callalin.platform.ui.auth.util

import android.app.Activity
import android.content.Context
import android.view.autofill.AutofillManager
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The background of a login type's button on the login selector; -1 for a type without a button.
 */
fun Int.getLoginSelectorResourceId(): Int =
    when (NXToyLoginType.convertIntLoginTypeToEnumLoginType(this)) {
        NXToyLoginType.LoginTypeFaceBook -> R.drawable.ic_account_facebook
        NXToyLoginType.LoginTypeGoogle -> R.drawable.ic_account_google
        NXToyLoginType.LoginTypeNaver, NXToyLoginType.LoginTypeNaverChannel -> R.drawable.ic_account_naver
        NXToyLoginType.LoginTypeApple -> R.drawable.ic_account_apple
        NXToyLoginType.LoginTypeTwitter -> R.drawable.ic_account_x
        NXToyLoginType.LoginTypeLine -> R.drawable.ic_account_line
        NXToyLoginType.LoginTypeNXCom, NXToyLoginType.LoginTypeNXArena, NXToyLoginType.LoginTypeNXJapan,
        NXToyLoginType.LoginTypeNexonPlay -> R.drawable.ic_account_nexon
        NXToyLoginType.LoginTypeEmail -> R.drawable.ic_account_email
        NXToyLoginType.LoginTypeGameCenter -> R.drawable.ic_account_playgame
        NXToyLoginType.LoginTypeBeanfun -> R.drawable.ic_account_gamapass
        NXToyLoginType.LoginTypeGuest -> R.drawable.ic_account_guest
        else -> -1
    }

/**
 * The text of a login type's button, in the SDK's language; empty for a type without a button.
 */
fun getLoginButtonDisplayText(context: Context, loginType: Int): String {
    val localizedContext = NUILocaleManager.localizedContext(context)
    val resId = when (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
        NXToyLoginType.LoginTypeFaceBook -> R.string.nplogin_type_facebook_btn
        NXToyLoginType.LoginTypeGoogle -> R.string.nplogin_type_gplus_btn
        NXToyLoginType.LoginTypeNaver, NXToyLoginType.LoginTypeNaverChannel -> R.string.nplogin_type_naver_btn
        NXToyLoginType.LoginTypeApple -> R.string.nplogin_type_apple_signin_btn
        NXToyLoginType.LoginTypeTwitter -> R.string.nplogin_type_twitter_btn
        NXToyLoginType.LoginTypeLine -> R.string.nplogin_type_line_btn
        NXToyLoginType.LoginTypeNXCom, NXToyLoginType.LoginTypeNXArena, NXToyLoginType.LoginTypeNXJapan,
        NXToyLoginType.LoginTypeNexonPlay -> R.string.nplogin_type_nexon_btn
        NXToyLoginType.LoginTypeEmail -> R.string.nplogin_type_email_btn
        NXToyLoginType.LoginTypeGameCenter -> R.string.nplogin_type_gamecenter_btn
        NXToyLoginType.LoginTypeBeanfun -> R.string.nplogin_type_beanfun_btn
        NXToyLoginType.LoginTypeGuest -> R.string.nplogin_type_guest_btn
        else -> return ""
    }
    return localizedContext.getString(resId)
}

/**
 * The screen's orientation (Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE).
 */
fun getOrientation(context: Context): Int = context.resources.configuration.orientation

/**
 * Tells the autofill service that the sign-in form was sent, so that it may offer to save the
 * account's id and password.
 */
fun saveAccountInfoToAutofillService(activity: Activity?) {
    activity?.getSystemService(AutofillManager::class.java)?.commit()
}

/*
 * Data binding adapters and helpers that render the account menu for the current login type.
 * Layout attributes carry an integer login type and a bound-account flag. Each adapter converts
 * the integer with NXToyLoginType.convertIntLoginTypeToEnumLoginType and picks a localized label,
 * message, icon or button visibility. Text comes from NUILocaleManager's localized context, and
 * the display name comes from the shared NXToySessionManager session. The text adapter then bolds
 * either the user name or the bracketed type name inside the composed message.
 */
package com.callalin.platform.ui.auth.accountmenu.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.extensions.toBoldSpannableString
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * Maps an integer login type to its short localized label. Several types share one label:
 * LoginTypeNXNet, LoginTypeNXCom, LoginTypeNXArena and LoginTypeNXJapan all return
 * nplogin_type_nexon_btn, and LoginTypeNaverChannel reuses the Naver label. Any type not listed,
 * such as LoginTypePlayNow or LoginTypeMapleUniverse, gives an empty string, so a caller that
 * formats it into a message gets a blank in that spot.
 */
fun getNameFromLoginType(localizedContext: Context, loginType: Int): String {
    val nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)

    return when (nxToyLoginType) {
        NXToyLoginType.LoginTypeBeanfun -> localizedContext.getString(R.string.nplogin_type_beanfun_btn)
        NXToyLoginType.LoginTypeLine -> localizedContext.getString(R.string.nplogin_type_line_btn)
        NXToyLoginType.LoginTypeFaceBook -> localizedContext.getString(R.string.nplogin_type_facebook_btn)
        NXToyLoginType.LoginTypeGoogle -> localizedContext.getString(R.string.nplogin_type_gplus_btn)
        NXToyLoginType.LoginTypeApple -> localizedContext.getString(R.string.nplogin_type_apple_signin_btn)
        NXToyLoginType.LoginTypeTwitter -> localizedContext.getString(R.string.nplogin_type_twitter_btn)
        NXToyLoginType.LoginTypeNaver -> localizedContext.getString(R.string.nplogin_type_naver_btn)
        NXToyLoginType.LoginTypeKakao -> localizedContext.getString(R.string.nplogin_type_kakao_btn)
        NXToyLoginType.LoginTypePlayPark -> localizedContext.getString(R.string.nplogin_type_playpark_btn)
        NXToyLoginType.LoginTypeEmail -> localizedContext.getString(R.string.nplogin_type_email_btn)
        NXToyLoginType.LoginTypeGuest -> localizedContext.getString(R.string.nplogin_type_guest_btn)
        NXToyLoginType.LoginTypeGameCenter -> localizedContext.getString(R.string.nplogin_type_gamecenter_btn)
        NXToyLoginType.LoginTypeNXNet -> localizedContext.getString(R.string.nplogin_type_nexon_btn)
        NXToyLoginType.LoginTypeNXCom -> localizedContext.getString(R.string.nplogin_type_nexon_btn)
        NXToyLoginType.LoginTypeNXArena -> localizedContext.getString(R.string.nplogin_type_nexon_btn)
        NXToyLoginType.LoginTypeNaverChannel -> localizedContext.getString(R.string.nplogin_type_naver_btn)
        NXToyLoginType.LoginTypeNXJapan -> localizedContext.getString(R.string.nplogin_type_nexon_btn)
        NXToyLoginType.LoginTypeMapleId -> localizedContext.getString(R.string.nplogin_type_mapleid_btn)

        else -> ""
    }
}

/**
 * Builds the localized message for a login type by passing userName as the format argument of a
 * per-type string resource. It takes the enum form, so callers holding an integer convert it
 * first. LoginTypeGuest returns its message without using the name, and unlisted types return an
 * empty string.
 */
fun getUserNameAsLoginTypeText(
    localizedContext: Context,
    loginType: NXToyLoginType,
    userName: String
): String {
    return when (loginType) {
        NXToyLoginType.LoginTypeNXCom,
        NXToyLoginType.LoginTypeNXNet,
        NXToyLoginType.LoginTypeNXJapan -> String.format(
            localizedContext.getString(R.string.nplogin_login_text_msg_nxcom),
            userName
        )
        NXToyLoginType.LoginTypeNXArena -> {
            val preferenceController = NXToyCommonPreferenceController.getInstance()
            val useArenaCSByRegion = preferenceController.useArenaCSByRegion
            val initCountryFlag = preferenceController.initCountryFlag

            // The arena message comes from shared preferences. The _arena_jp resource is used only
            // when useArenaCSByRegion is true and initCountryFlag equals "JP". Any other
            // combination, including a null flag, falls back to the same message as the other NX
            // types.
            if (useArenaCSByRegion && "JP" == initCountryFlag) {
                String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_arena_jp),
                    userName
                )
            } else {
                String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_nxcom),
                    userName
                )
            }
        }

        NXToyLoginType.LoginTypeNaver, NXToyLoginType.LoginTypeNaverChannel -> String.format(
            localizedContext.getString(R.string.nplogin_login_text_msg_naver),
            userName
        )
        NXToyLoginType.LoginTypeFaceBook -> String.format(
            localizedContext.getString(R.string.nplogin_login_text_msg_facebook),
            userName
        )
        NXToyLoginType.LoginTypeTwitter -> String.format(
            localizedContext.getString(R.string.nplogin_login_text_msg_twitter),
            userName
        )
        NXToyLoginType.LoginTypeGoogle -> String.format(
            localizedContext.getString(R.string.nplogin_login_text_msg_google),
            userName
        )
        NXToyLoginType.LoginTypeMapleUniverse -> String.format(
            localizedContext.getString(R.string.nplogin_login_text_msg_mapleuniverse),
            userName
        )
        NXToyLoginType.LoginTypePlayNow -> String.format(
            localizedContext.getString(R.string.nplogin_login_text_msg_playnow), userName
        )
        NXToyLoginType.LoginTypeLine -> String.format(
            localizedContext.getString(R.string.nplogin_login_text_msg_line),
            userName
        )
        NXToyLoginType.LoginTypeGameCenter -> String.format(
            localizedContext.getString(R.string.nplogin_login_text_msg_gamecenter), userName
        )
        NXToyLoginType.LoginTypeApple -> String.format(
            localizedContext.getString(R.string.nplogin_login_text_msg_apple), userName
        )
        NXToyLoginType.LoginTypeBeanfun -> String.format(
            localizedContext.getString(R.string.nplogin_login_text_msg_beanfun), userName
        )
        NXToyLoginType.LoginTypeEmail -> String.format(
            localizedContext.getString(R.string.nplogin_login_text_msg_email),
            userName
        )
        NXToyLoginType.LoginTypeGuest -> localizedContext.getString(R.string.nplogin_login_text_msg_guest)
        else -> ""
    }
}

/**
 * Shows the change-account button for every non-guest login. For a guest it is shown only when
 * isBindBeanfunAccount is true. For example, LoginTypeGuest.value with false sets GONE, so the
 * button takes no layout space. Because requireAll is true, data binding calls this only when both
 * attributes are set on the button.
 */
@BindingAdapter(value = ["mimetorChangeAccountButtonVisibility", "isBindBeanfunAccount"], requireAll = true)
fun setChangeAccountButtonVisibility(
    button: Button,
    loginType: Int,
    isBindBeanfunAccount: Boolean
) {
    if (loginType == NXToyLoginType.LoginTypeGuest.value) {
        if (isBindBeanfunAccount) {
            button.visibility = View.VISIBLE
        } else {
            button.visibility = View.GONE
        }
    } else {
        button.visibility = View.VISIBLE
    }
}

/**
 * Visibility follows only isBindBeanfunAccount: the button is hidden when bound and shown
 * otherwise, whatever the login type.
 */
@BindingAdapter(
    value = ["mimetorLinkAccountButtonVisibility", "isBindBeanfunAccount"],
    requireAll = true
)
fun setLinkAccountButtonVisibility(
    button: Button,
    loginType: Int,
    isBindBeanfunAccount: Boolean
) {
    if (isBindBeanfunAccount) {
        button.visibility = View.GONE
    } else {
        button.visibility = View.VISIBLE
    }
}

/**
 * An ImageView carrying mimetorLoginType gets its icon here. The TextView adapter below uses the
 * same attribute name together with isBindBeanfunAccount.
 */
@BindingAdapter(value = ["mimetorLoginType"])
fun setLoginTypeIcon(imageView: ImageView, loginType: Int) {
    val loginTypeIcon = loginIconType(loginType)
    // loginIconType returns -1 for types with no icon. In that case the check skips
    // setImageResource and leaves whatever image the view already shows.
    if (loginTypeIcon > 0) {
        imageView.setImageResource(loginTypeIcon)
    }
}


/**
 * Composes the account description in one of three shapes and bolds part of it. For a guest, it
 * shows a description naming the guest type, a newline, then a second guest line. For
 * LoginTypeBeanfun, it shows the per-type message containing the session display name. For any
 * other type, it shows either the name followed by a bound-account note naming the login type, or
 * the per-type message when not bound.
 */
@BindingAdapter(value = ["mimetorLoginType", "isBindBeanfunAccount"], requireAll = true)
fun setLoginTypeText(textView: TextView, loginType: Int, isBindBeanfunAccount: Boolean) {
    val localizedContext = NUILocaleManager.localizedContext(textView.context)
    if (loginType == NXToyLoginType.LoginTypeGuest.value) {
        val descText =
            String.format(
                localizedContext.getString(R.string.npres_account_menu_desc),
                getNameFromLoginType(localizedContext, loginType)
            )
        // descText is the prefix of styleText, so indices measured in descText point at the same
        // characters in the joined text.
        val styleText = descText + "\n" +
                    localizedContext.getString(R.string.npres_account_menu_desc_guset)
        // Bold range is taken from the bracketed part of the first line only
        textView.text = styleText.toBoldSpannableString(descText.indexOf("["), descText.indexOf("]"))
    } else if (loginType == NXToyLoginType.LoginTypeBeanfun.value) {
        // A null display name becomes an empty string, so the formatting and index math below
        // always work on a String.
        val userName = NXToySessionManager.getInstance().session.displayName ?: ""
        val styleText = getUserNameAsLoginTypeText(
            localizedContext, NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType),
            userName
        )
        // Example: with the name "abc" in the message "Logged in as abc", start is 13 and the end
        // passed on is 13 + 3 - 1 = 15, the index of the final "c".
        val start = styleText.indexOf(userName)
        // toBoldSpannableString's end is inclusive: the name's last character.
        textView.text = styleText.toBoldSpannableString(start, start + userName.length - 1)
    } else {
        val userName = NXToySessionManager.getInstance().session.displayName ?: ""
        val styleText = StringBuilder()
        // When bound, the name leads on its own line. The second line names this account's login
        // type through getNameFromLoginType, which is blank for unlisted types.
        if (isBindBeanfunAccount) {
            styleText.append(userName).append("\n")
                .append(
                    String.format(
                        localizedContext.getString(R.string.npres_account_already_bind_to_beanfun),
                        getNameFromLoginType(localizedContext, loginType)
                    )
                )
        } else {
            // When not bound, the text is exactly the per-type message from
            // getUserNameAsLoginTypeText, with the name formatted somewhere inside it.
            styleText.append(getUserNameAsLoginTypeText(localizedContext, NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType), userName))
        }
        // In the bound case the name is prepended, so the bold range starts at 0. Otherwise it is
        // the first match of the name inside the formatted message. An empty name gives an empty
        // range, and nothing is bolded.
        val start = styleText.indexOf(userName)
        textView.text = styleText.toString().toBoldSpannableString(start, start + userName.length - 1)
    }
}

/**
 * Maps an integer login type to the drawable used for its menu icon. Several types share an icon:
 * all four NX variants use ic_account_nexon, LoginTypeNaverChannel reuses the Naver icon, and
 * LoginTypePlayNow uses the guest icon.
 */
fun loginIconType(loginType: Int): Int {
    val nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)
    // -1 remains for any type the when leaves unmatched, such as LoginTypeMapleUniverse.
    // setLoginTypeIcon treats that value as no icon.
    var resourceId = -1
    when (nxToyLoginType) {
        NXToyLoginType.LoginTypeBeanfun -> resourceId = R.drawable.ic_account_gamapass
        NXToyLoginType.LoginTypeLine -> resourceId = R.drawable.ic_account_line
        NXToyLoginType.LoginTypeFaceBook -> resourceId = R.drawable.ic_account_facebook
        NXToyLoginType.LoginTypeGoogle -> resourceId = R.drawable.ic_account_google
        NXToyLoginType.LoginTypeTwitter -> resourceId = R.drawable.ic_account_x
        NXToyLoginType.LoginTypeNaver -> resourceId = R.drawable.ic_account_naver
        NXToyLoginType.LoginTypeEmail -> resourceId = R.drawable.ic_account_email
        NXToyLoginType.LoginTypeGuest -> resourceId = R.drawable.ic_account_guest
        NXToyLoginType.LoginTypeGameCenter -> resourceId = R.drawable.ic_account_playgame
        NXToyLoginType.LoginTypeNXNet -> resourceId = R.drawable.ic_account_nexon
        NXToyLoginType.LoginTypeNXCom -> resourceId = R.drawable.ic_account_nexon
        NXToyLoginType.LoginTypeNXArena -> resourceId = R.drawable.ic_account_nexon
        NXToyLoginType.LoginTypeApple -> resourceId = R.drawable.ic_account_apple
        NXToyLoginType.LoginTypeNaverChannel -> resourceId = R.drawable.ic_account_naver
        NXToyLoginType.LoginTypeNXJapan -> resourceId = R.drawable.ic_account_nexon
        NXToyLoginType.LoginTypePlayNow -> resourceId = R.drawable.ic_account_guest
        else -> {}
    }
    return resourceId
}

package kr.co.callalin.toy.android.ui.auth.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.auth.util.NUILoginUtilKt;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * The signed-in account as the login screens show it: the icon of its login type and the "signed in as" text.
 */
public class NPLoginUIUtil {

    private NPLoginUIUtil() {
    }

    /**
     * The text telling which account is signed in, in the given locale; a guest has no name in it.
     */
    @NonNull
    public static String getUserNameAsLoginTypeText(@Nullable NXToyLoginType loginType, @Nullable String userName,
                                                    @NonNull NXLocale.LOCALE locale) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(NXPApplicationManager.getInstance().getApplicationContext());
        if (loginType == NXToyLoginType.LoginTypeGuest) {
            return localeManager.getString(R.string.nplogin_login_text_msg_guest, locale.getLocaleCode());
        }
        return String.format(localeManager.getString(R.string.nplogin_login_text_msg, locale.getLocaleCode()),
                userName == null ? "" : userName);
    }

    /**
     * The name of the login type as its login button shows it, in the SDK's language; empty for a type without a button.
     */
    @NonNull
    public static String getNameFromLoginType(int loginType) {
        return NUILoginUtilKt.getLoginButtonDisplayText(NXPApplicationManager.getInstance().getApplicationContext(), loginType);
    }

    /**
     * The icon of the login type, or -1 when the type has none.
     */
    public static int loginIconType(int loginType) {
        NXToyLoginType type = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType);
        if (type == null) {
            return -1;
        }
        switch (type) {
            case LoginTypeBeanfun:
                return R.drawable.ic_account_gamapass;
            case LoginTypeLine:
                return R.drawable.ic_account_line;
            case LoginTypeFaceBook:
                return R.drawable.ic_account_facebook;
            case LoginTypeGoogle:
                return R.drawable.ic_account_google;
            case LoginTypeTwitter:
                return R.drawable.ic_account_x;
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                return R.drawable.ic_account_naver;
            case LoginTypeEmail:
                return R.drawable.ic_account_email;
            case LoginTypeGuest:
            case LoginTypePlayNow:
                return R.drawable.ic_account_guest;
            case LoginTypeGameCenter:
                return R.drawable.ic_account_playgame;
            case LoginTypeNXNet:
            case LoginTypeNXCom:
            case LoginTypeNXArena:
            case LoginTypeNXJapan:
                return R.drawable.ic_account_nexon;
            case LoginTypeApple:
                return R.drawable.ic_account_apple;
            default:
                return -1;
        }
    }
}

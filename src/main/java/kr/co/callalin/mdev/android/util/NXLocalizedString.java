package kr.co.callalin.mdev.android.util;

import android.content.Context;

import androidx.annotation.StringRes;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * The legacy screens' door to NXToyLocaleManager: a string resource in the given locale.
 */
public class NXLocalizedString {
    private NXLocalizedString() {
    }

    public static String getText(Context context, String localeCode, @StringRes int resId) {
        return NXToyLocaleManager.getInstance(context).getString(resId, localeCode);
    }
}

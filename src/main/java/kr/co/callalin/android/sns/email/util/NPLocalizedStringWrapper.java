package kr.co.callalin.android.sns.email.util;

import android.content.Context;

import androidx.annotation.StringRes;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * The e-mail dialogs' texts in the SDK's locale (NXToyLocaleManager), not the device's.
 */
public class NPLocalizedStringWrapper {
    private final NXToyLocaleManager localeManager;

    public NPLocalizedStringWrapper(Context context) {
        localeManager = NXToyLocaleManager.getInstance(context);
    }

    public String getString(@StringRes int resId) {
        return localeManager.getString(resId);
    }
}

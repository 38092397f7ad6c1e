package com.callalin.core.locale;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * Reads the SDK's string resources in the SDK's locale, or in a given one.
 */
public interface NXPStringResourceReader {
    @NonNull
    String getString(@StringRes int resId);

    /**
     * @param localeCode a code such as "ko_KR"
     */
    @NonNull
    String getString(@StringRes int resId, @NonNull String localeCode);
}

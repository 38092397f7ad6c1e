package kr.co.callalin.npaccount;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.Locale;

/**
 * The SDK's locale and country, and its texts in that locale. The locale and country come from the
 * stored preferences and fall back to the device default.
 */
public class NXToyLocaleManager implements NXPStringResourceReader {
    private static volatile NXToyLocaleManager instance;

    private final Context applicationContext;

    private NXToyLocaleManager(@NonNull Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    /**
     * The instance made by an earlier getInstance(Context) call, or null before any.
     */
    public static NXToyLocaleManager getInstance() {
        return instance;
    }

    public static NXToyLocaleManager getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (NXToyLocaleManager.class) {
                if (instance == null) {
                    instance = new NXToyLocaleManager(context);
                }
            }
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public NXLocale.LOCALE getLocale() {
        String localeCode = NXToyCommonPreferenceController.getInstance().getLocale();
        if (NXStringUtil.isNullOrEmpty(localeCode)) {
            localeCode = Locale.getDefault().toString();
        }
        return NXLocale.getLocaleCode(localeCode);
    }

    public NXLocale.COUNTRY getCountry() {
        String countryCode = NXToyCommonPreferenceController.getInstance().getCountry();
        if (NXStringUtil.isNullOrEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }
        return NXLocale.getCountryCode(countryCode);
    }

    /**
     * The text in the SDK locale.
     */
    @Override
    public String getString(@StringRes int resId) {
        return getString(resId, getLocale().getLocaleCode());
    }

    /**
     * The text in the SDK locale, or defaultText when it is empty.
     */
    public String getStringEx(@StringRes int resId, String defaultText) {
        String text = getString(resId);
        return NXStringUtil.isNullOrEmpty(text) ? defaultText : text;
    }

    /**
     * The text in the given locale code (for example "ko_KR").
     */
    public String getString(@StringRes int resId, String localeCode) {
        return NUILocaleManager.Companion.getString(applicationContext, resId, localeCode == null ? "" : localeCode);
    }
}

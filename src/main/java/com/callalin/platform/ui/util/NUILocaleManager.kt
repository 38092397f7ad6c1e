/*
 * Stores and resolves the app's country and locale, and builds strings and contexts in that
 * locale. The country and locale getters read codes saved by setCountry and setLocale through
 * NXToyCommonPreferenceController, and fall back to the JVM default locale when nothing is stored.
 * getString passes the lookup to NUILocalizedString. loadLocatedCountry asks the server for a
 * country using the SIM's MCC and MNC, and reports the result to an optional listener.
 */
package com.callalin.platform.ui.util

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.StringRes
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Localization
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response.NXPGetCountryResponse
import com.callalin.core_ktx.core.utils.NXPTelephonyUtil
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.stat.NXPNXLog
import java.util.Locale

class NUILocaleManager {

    companion object {
        fun getString(context: Context, @StringRes resourceId: Int): String {
            // The locale is resolved from preferences on each call, so an earlier setLocale takes
            // effect here.
            val locale = locale

            return getString(context, resourceId, locale.localeCode)
        }

        @JvmStatic
        fun loadLocatedCountry(context: Context, listener: ((NXPError, String, Int) -> Unit)?) {
            val mcc = NXPTelephonyUtil.getMcc(context)
            val mnc = NXPTelephonyUtil.getMnc(context)

            // Zero is sent to the server when a code is missing or not numeric.
            var mccCode = 0
            var mncCode = 0
            try {
                // both codes stay 0 if either one fails to parse
                val parsedMnc = if (mnc != null) Integer.parseInt(mnc) else 0
                val parsedMcc = if (mcc != null) Integer.parseInt(mcc) else 0
                mccCode = parsedMcc
                mncCode = parsedMnc
            } catch (e: Exception) {
            }

            // The listener is only invoked from one of these two callbacks.
            NXPService.getCountry(mncCode, mccCode, object : NXPNetworkCallback<NXPGetCountryResponse> {
                override fun onSuccess(response: NXPGetCountryResponse) {
                    // A missing result gives an empty country string, which is still passed to
                    // getCountryCode for the numeric code.
                    val country = response.result?.country ?: ""
                    val nationCode = NXPLocale.getCountryCode(country).countryCodeNumber
                    if (listener != null) {
                        // Even on success, the listener receives an NXPError built from the
                        // response's error code, text and detail.
                        listener.invoke(NXPError(response.errorCode, response.errorText, response.errorDetail), country, nationCode)
                    }
                }

                override fun onFailure(nxpError: NXPError) {
                    ToyLog.d(Localization.COUNTRY, "loadLocatedCountry result(failed):$nxpError")

                    // On failure, the country comes from the country getter: the stored code, or
                    // else the device default.
                    val country = NUILocaleManager.country.countryCode
                    val nationCode = NUILocaleManager.country.countryCodeNumber

                    if (listener != null) {
                        listener.invoke(nxpError, country, nationCode)
                    }
                }
            })
        }

        @JvmStatic
        @JvmOverloads
        fun localizedContext(context: Context, locale: NXPLocale.LOCALE = NUILocaleManager.locale): Context {
            // A fresh Configuration carries only the locale, and createConfigurationContext
            // applies it on top of the given context.
            val config = Configuration()
            config.setLocale(locale.toStandardLocale())
            return context.createConfigurationContext(config)
        }

        fun setCountry(country: NXPLocale.COUNTRY?) {
            if (country == null) return

            NXToyCommonPreferenceController.getInstance().setCountry(country.countryCode)
        }

        fun setLocale(locale: NXPLocale.LOCALE?) {
            if (locale == null) return

            // The same locale code is saved in preferences and passed to the log component.
            NXToyCommonPreferenceController.getInstance().setLocale(locale.localeCode)
            NXPNXLog.setAppLocale(locale.localeCode)
        }

        fun getString(context: Context, resourceId: Int, locale: String): String {
            var code = locale
            if (code.isEmpty()) {
                code = ""
            }
            // Negative ids are clamped to 0, and 0 returns an empty string without touching
            // resources, so -5 returns "".
            val validResourceId = resourceId.coerceAtLeast(0)
            return if (validResourceId == 0) {
                ""
            } else {
                NUILocalizedString.getText(context, code, validResourceId)
            }
        }

        @JvmStatic
        val country: NXPLocale.COUNTRY
            get() {
                val countryCode: String? = NXToyCommonPreferenceController.getInstance().getCountry()
                var country: NXPLocale.COUNTRY

                // An empty stored code is treated like no code. With no saved value and a device
                // locale of en_US, the lookup uses "US".
                if (countryCode.isNullOrEmpty()) {
                    val defaultCountry: String = Locale.getDefault().getCountry()
                    country = NXPLocale.getCountryCode(defaultCountry)
                } else {
                    country = NXPLocale.getCountryCode(countryCode)
                }

                return country
            }

        @JvmStatic
        val locale: NXPLocale.LOCALE
            get() {
                val preference = NXToyCommonPreferenceController.getInstance().getPreference()
                val localeCode: String? = NXToyCommonPreferenceController.getInstance().getLocale()
                var locale: NXPLocale.LOCALE

                // The stored code is used only when the preference object exists and the code is
                // non-empty. Otherwise Locale.getDefault().toString(), such as "ko_KR", is looked
                // up.
                if (preference != null && !localeCode.isNullOrEmpty()) {
                    locale = NXPLocale.getLocaleCode(localeCode)
                } else {
                    val defaultLocale: String = Locale.getDefault().toString()
                    locale = NXPLocale.getLocaleCode(defaultLocale)
                }

                return locale
            }
    }
}

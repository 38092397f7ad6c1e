/*
 * Looks up a string resource in a locale given as a code such as "ko" or "ko_KR". It builds a
 * separate Resources object for that locale, using the default display's metrics.
 */
package com.callalin.platform.ui.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import java.util.Locale

object NUILocalizedString {

    /**
     * Returns a localized string, using the localeCode, if present, else it defaults to system locale.
     */
    fun getText(context: Context, localeCode: String?, strResourceID: Int): String {
        if (strResourceID == 0) {
            return ""
        }

        // A null or empty code falls back to the JVM default locale string.
        var locale = localeCode
        if (locale == null || locale.length == 0) {
            locale = Locale.getDefault().toString()
        }

        val configuration = Configuration()
        // "ko_KR" splits into language "ko" and country "KR", while a code without an underscore
        // becomes a language-only Locale.
        if (locale.contains("_")) {
            val lang = locale.split("_".toRegex()).dropLastWhile { it.length == 0 }.toTypedArray()
            configuration.locale = Locale(lang[0], lang[1])
        } else {
            configuration.locale = Locale(locale)
        }

        val metrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display? = wm.defaultDisplay
        display?.getMetrics(metrics)

        // Only this Resources instance carries the requested locale, so the context's own
        // resources are not reconfigured.
        val mResources = Resources(context.assets, metrics, configuration)
        val text = mResources.getString(strResourceID)

        val resources = Resources(context.assets, metrics, context.resources.configuration)
        return text
    }
}

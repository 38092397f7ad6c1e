package com.callalin.core_ktx.core.utils

import android.content.Context

object NXPGooglePlayGamesUtil {
    private const val HPE_EXPERIENCE_FEATURE = "com.google.android.play.feature.HPE_EXPERIENCE"

    /**
     * True when the app runs on Google Play Games for PC, which declares the HPE system feature.
     */
    @JvmStatic
    fun isHpePlatform(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(HPE_EXPERIENCE_FEATURE)
    }
}

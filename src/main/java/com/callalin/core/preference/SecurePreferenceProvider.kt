/*
 * Returns the app-private, unencrypted SharedPreferences file named fileName each time it is
 * invoked, with no fallback path.
 */
package com.callalin.core.preference

import android.content.Context
import android.content.SharedPreferences

internal class SecurePreferenceProvider(
    private val context: Context,
    private val fileName: String,
) : () -> SharedPreferences {

    @Suppress("DEPRECATION")
    override fun invoke(): SharedPreferences {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }
}

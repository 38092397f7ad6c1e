package com.callalin.core.preference

import android.content.Context
import android.content.SharedPreferences

/**
 * The fallback of NPTEncryptedSharedPreferences: the app's private preferences file of that name,
 * as SecurePreferenceProvider opens it.
 */
internal class SecureSharedPreference(context: Context, fileName: String) :
    SharedPreferences by SecurePreferenceProvider(context, fileName).invoke()

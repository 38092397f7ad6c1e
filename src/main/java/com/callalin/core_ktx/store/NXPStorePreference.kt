package com.callalin.core_ktx.store

import android.content.Context
import android.content.SharedPreferences

/**
 * The store's own preference file: the ONE store license key from the enter answer and the
 * store UUID. Reads before initialize give "" and writes are dropped.
 */
object NXPStorePreference {
    private const val FILE_NAME = "NXPStorePreference"
    private const val KEY_LICENSE_KEY_FOR_ONE_STORE = "licenseKeyForOneStore"
    private const val KEY_STORE_UUID = "storeUUID"

    private var preferences: SharedPreferences? = null

    fun initialize(context: Context) {
        preferences = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    fun setLicenseKeyForOneStore(licenseKey: String) {
        preferences?.edit()?.putString(KEY_LICENSE_KEY_FOR_ONE_STORE, licenseKey)?.apply()
    }

    fun getLicenseKeyForOneStore(): String =
        preferences?.getString(KEY_LICENSE_KEY_FOR_ONE_STORE, null) ?: ""

    internal var storeUUID: String
        get() = preferences?.getString(KEY_STORE_UUID, null) ?: ""
        set(value) {
            preferences?.edit()?.putString(KEY_STORE_UUID, value)?.apply()
        }
}

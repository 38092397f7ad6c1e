package com.callalin.core.preference

import android.content.Context
import android.content.SharedPreferences

/**
 * Preferences meant to be stored encrypted. The file is opened on first use through
 * EncryptedPreferenceProvider, which falls back to SecureSharedPreference when no encrypted file
 * can be made.
 */
class NPTEncryptedSharedPreferences(context: Context, fileName: String) : SharedPreferences {

    private val delegate: SharedPreferences by lazy {
        EncryptedPreferenceProvider(context.applicationContext ?: context, fileName, this).invoke()
    }

    /**
     * Makes the encrypted file. No encryption library (androidx.security) is on the class path,
     * so this always throws and the caller falls back.
     */
    fun createEncryptedSharedPreference(context: Context, fileName: String): SharedPreferences {
        throw UnsupportedOperationException("No encrypted SharedPreferences available for $fileName")
    }

    override fun getAll(): MutableMap<String, *> = delegate.all

    override fun getString(key: String?, defValue: String?): String? = delegate.getString(key, defValue)

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? =
        delegate.getStringSet(key, defValues)

    override fun getInt(key: String?, defValue: Int): Int = delegate.getInt(key, defValue)

    override fun getLong(key: String?, defValue: Long): Long = delegate.getLong(key, defValue)

    override fun getFloat(key: String?, defValue: Float): Float = delegate.getFloat(key, defValue)

    override fun getBoolean(key: String?, defValue: Boolean): Boolean = delegate.getBoolean(key, defValue)

    override fun contains(key: String?): Boolean = delegate.contains(key)

    override fun edit(): SharedPreferences.Editor = delegate.edit()

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        delegate.registerOnSharedPreferenceChangeListener(listener)

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        delegate.unregisterOnSharedPreferenceChangeListener(listener)
}

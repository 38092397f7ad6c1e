/*
 * Key-value store backed by a private SharedPreferences file named "Livestream". initialize must
 * run before use: until then, setters do nothing and getters return the caller's default. Double
 * values are stored as their raw long bits, because SharedPreferences has no double type. A Double
 * must therefore be read back with the Double getter; the Long getter would return the bit pattern
 * instead of the number.
 */
package com.callalin.platform.inface.livestream

import android.content.Context
import android.content.SharedPreferences

object NXPUserPreference {
    private var preference: SharedPreferences? = null

    fun initialize(context: Context) {
        preference = context.getSharedPreferences("Livestream", Context.MODE_PRIVATE)
    }

    /**
     * The lock is the object's monitor, so concurrent setValue calls are written one at a time.
     */
    @Synchronized
    private fun <T> setPreference(key: String, value: T) {
        // Before initialize, the write is dropped silently.
        val pref = preference ?: return

        pref.edit().apply {
            // A value of any type not listed here makes the function return without writing
            // anything.
            when (value) {
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                is Boolean -> putBoolean(key, value)
                is Double -> putLong(key, java.lang.Double.doubleToRawLongBits(value))
                else -> return
            }
        }.apply {
            commit()
            apply()
        }
    }

    fun setValue(key: String, value: String) {
        setPreference(key, value)
    }

    fun setValue(key: String, value: Double) {
        setPreference(key, value)
    }

    fun setValue(key: String, value: Long) {
        setPreference(key, value)
    }

    fun setValue(key: String, value: Int) {
        setPreference(key, value)
    }

    fun getValue(key: String, default: String): String =
        preference?.let { it.getString(key, default)!! } ?: default

    /**
     * The default is converted to bits and back, so a missing key returns the default exactly. For
     * example, 1.5 is stored as its long bit pattern and decodes back to 1.5.
     */
    fun getValue(key: String, default: Double): Double =
        if (preference == null) default else java.lang.Double.longBitsToDouble(
            preference!!.getLong(key, java.lang.Double.doubleToRawLongBits(default)),
        )

    fun getValue(key: String, default: Long): Long =
        preference?.getLong(key, default) ?: default

    /**
     * A key stored with a different type, such as a String, makes SharedPreferences throw
     * ClassCastException here.
     */
    fun getValue(key: String, default: Int): Int =
        preference?.getInt(key, default) ?: default
}

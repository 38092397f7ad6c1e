/*
 * Supplies a SharedPreferences on each call, preferring an encrypted store from the injected
 * NPTEncryptedSharedPreferences and otherwise a SecureSharedPreference. The shared controller's
 * API level and keystore-failure flag choose the path, and a failed retry sets that flag.
 */
package com.callalin.core.preference

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.callalin.core.toylog.ToyLog

internal class EncryptedPreferenceProvider(
    private val context: Context,
    private val fileName: String,
    private val preferences: NPTEncryptedSharedPreferences,
) : () -> SharedPreferences {

    @Suppress("DEPRECATION")
    override fun invoke(): SharedPreferences {
        val ctrl = NXToyCommonPreferenceController.getInstance()
        return if (ctrl.installedSdkApiVersion >= Build.VERSION_CODES.M &&
            !ctrl.didOccurredKeyStoreException()
        ) {
            // Retry once on a cleared file, then fall back to SecureSharedPreference.
            runCatching {
                preferences.createEncryptedSharedPreference(context, fileName)
            }.recoverCatching {
                ToyLog.e("In NPTEncryptedSharedPreferences, exception: $it")

                // Empties the same-named file before the second attempt, and commit() writes
                // synchronously, so the retry starts from a cleared file.
                context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit()
                preferences.createEncryptedSharedPreference(context, fileName)
            }.getOrElse {
                ToyLog.e("In NPTEncryptedSharedPreferences, secondary exception: $it")
                // Marks the failure so that later calls reading this flag go straight to the
                // fallback.
                ctrl.setOccurredKeyStoreException(true)
                SecureSharedPreference(context, fileName)
            }
        } else {
            SecureSharedPreference(context, fileName)
        }
    }
}

/*
 * Supplies the shared values attached to log records: user agent and device ids from the common
 * preferences, the service id, the current user id and an index key that changes with the server
 * environment. Every value except the cached user agent is read again on each access.
 */
package com.callalin.core_ktx.core.log

import android.content.SharedPreferences
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager

internal object NXPLogBaseData {
    /**
     * Resolved once, on first use; if it is null, every value read from preferences below comes
     * back empty.
     */
    private val commonPreference:SharedPreferences? by lazy {
        NXToyCommonPreferenceController.getInstance().preference
    }

    /**
     * Read once and cached, so a later change to the stored user agent is not seen through this
     * property.
     */
    @JvmStatic
    val userAgent:String by lazy {
        commonPreference?.getString("userAgent","").orEmpty()
    }

    @JvmStatic
    val plexIndexPatternKey:String
        get() {
            // Example: QA gives "test-toy.sdk.aos"; any environment not listed here gets no
            // prefix, giving "toy.sdk.aos".
            val prefix = when(NXPApplicationConfigManager.getInstance().serverEnvironment){
                NXPApplicationConfigInterface.ServerEnvironment.Pre -> "pre-"
                NXPApplicationConfigInterface.ServerEnvironment.QA -> "test-"
                NXPApplicationConfigInterface.ServerEnvironment.Alpha -> "dev-"
                else -> ""
            }
            return "${prefix}toy.sdk.aos"
        }

    @JvmStatic
    val serviceId:String
        get() {
            return NXPApplicationConfigManager.getInstance().serviceId
        }

    @JvmStatic
    val userId:String
        get() {
            // Falls back to "0" when there is no valid session.
            return NXToySessionManager.getInstance().validSession?.userId ?: "0"
        }

    @JvmStatic
    val uuid:String
        get() {
            return commonPreference?.getString("uuid","").orEmpty()
        }

    @JvmStatic
    val uuid2:String
        get() {
            return commonPreference?.getString("uuid2","").orEmpty()
        }
}

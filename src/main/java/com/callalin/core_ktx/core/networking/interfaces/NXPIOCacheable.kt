/*
 * Gives cacheable types a default preference store: the shared NXToyCommonPreferenceController
 * instance, fetched again on every access.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.preference.NXToyCommonPreferenceController

interface NXPIOCacheable : NXPCacheable {
    val preferenceController: NXToyCommonPreferenceController
        get() = NXToyCommonPreferenceController.getInstance()
}

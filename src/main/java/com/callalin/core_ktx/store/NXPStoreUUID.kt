package com.callalin.core_ktx.store

import java.util.UUID

/**
 * The id the store ticket is made from: made once and kept in NXPStorePreference, so it stays
 * the same across launches.
 */
object NXPStoreUUID {
    val uuid: String
        get() {
            val stored = NXPStorePreference.storeUUID
            if (stored.isNotEmpty()) return stored
            return UUID.randomUUID().toString().also { NXPStorePreference.storeUUID = it }
        }
}

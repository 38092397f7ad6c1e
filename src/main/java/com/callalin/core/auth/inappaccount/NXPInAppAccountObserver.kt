package com.callalin.core.auth.inappaccount

import com.callalin.core.session.NXToySession

/**
 * Told the cached in-app accounts, newest first, whenever the cache changes.
 */
fun interface NXPInAppAccountObserver {
    fun onChange(cachedAccountList: List<NXToySession>)
}

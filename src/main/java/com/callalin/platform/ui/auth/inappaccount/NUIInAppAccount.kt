/*
 * Wraps the NXPInAppAccount store of cached sessions, adding checks against the current valid
 * session from NXToySessionManager. Most methods pass straight through to the store. The methods
 * that change the cache first consult the signed-in session. Clearing and removal leave the
 * signed-in user alone unless the rule in that method allows it, and migration skips guest
 * sessions.
 */
package com.callalin.platform.ui.auth.inappaccount

import com.callalin.core.auth.inappaccount.NXPInAppAccount
import com.callalin.core.auth.inappaccount.NXPInAppAccountObserver
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog

internal class NUIInAppAccount {
    fun addInAppAccountObserver(observer : NXPInAppAccountObserver) {
        NXPInAppAccount.addObserver(observer)
    }

    /**
     * True while the cached count is below the store's maximum; for example, 4 of 5 returns true,
     * and 5 of 5 returns false, so no further account fits.
     */
    fun checkCacheable() : Boolean {
        return (NXPInAppAccount.getCachedCount() < NXPInAppAccount.maxCacheableCount())
    }

    /**
     * Clears the store's current session only when the valid session's user is itself cached; with
     * no valid session nothing happens.
     */
    fun clearCurrentUser() {
        val currentSession = NXToySessionManager.getInstance().validSession
        currentSession?.let {
            if (NXPInAppAccount.isCachedAccount(it.userId)) {
                NXPInAppAccount.clearCurrentSession()
            }
        }
    }

    fun getCachedAccount(guid: String) : NXToySession? {
        return NXPInAppAccount.getCachedAccount(guid)
    }

    fun getCachedAccountList() : List<NXToySession> {
        return NXPInAppAccount.getCachedAccountList()
    }

    /**
     * A refreshed session found in the store is written back into the cache before it is returned;
     * a null passes through with no cache update.
     */
    fun getTokenRefreshedAccount() : NXToySession? {
        val refreshedSession = NXPInAppAccount.getTokenRefreshedAccount()
        refreshedSession?.let {
            ToyLog.dd("RefreshedSession = ${refreshedSession}.toString()")
            NXPInAppAccount.updateInAppAccountCache(it)
        }

        return refreshedSession
    }

    fun isCachedAccount(guid: String) : Boolean {
        return NXPInAppAccount.isCachedAccount(guid)
    }

    /**
     * Skipped once the store reports that migration already happened; a guest-type session is
     * never moved into the cache.
     */
    fun migrateCurrentUserToInAppAccountCache() {
        if (NXPInAppAccount.alreadyMigrated()) return
        NXToySessionManager.getInstance().validSession?.let {
            if (NXToyLoginType.LoginTypeGuest.value != it.type) {
                NXPInAppAccount.migrateInAppAccountCache(it)
            }
        }
    }

    fun removeAllCachedAccount() {
        NXPInAppAccount.removeAllCachedAccount()
    }

    /**
     * Returns true only when a non-empty guid names a cached account other than the signed-in
     * user's; a null, empty, current-user or unknown guid returns false and removes nothing.
     */
    fun removeCachedAccount(guid: String?) : Boolean {
        var isSuccess = false
        guid?.let { guid ->
            if (guid.isNotEmpty()) {
                if (guid == NXToySessionManager.getInstance().validSession?.userId) return isSuccess
                NXPInAppAccount.run {
                    getCachedAccount(guid)?.let { account ->
                        removeCachedAccount(account)
                        isSuccess = true
                    }
                }
            }
        }

        return isSuccess
    }

    fun removeInAppAccountObserver(observer : NXPInAppAccountObserver) {
        NXPInAppAccount.removerObserver(observer)
    }


    /**
     * A null session is ignored.
     */
    fun saveInAppAccountCache(session: NXToySession?) {
        session?.let {
            NXPInAppAccount.saveInAppAccountCache(it)
        }
    }

}

/*
 * Keeps a list of cached account sessions in encrypted shared preferences as a JSON array, newest
 * first, and passes the resulting list to registered observers after each write. initialize must
 * run before any other call: it opens storage, reads the cache limit, and subscribes at most once
 * each to session changes and token events. When a session ends unexpectedly, the session observer
 * drops that user's cached entry, but a logout flagged by clearCurrentSession is left alone. The
 * token observer removes cached accounts whose token was deleted and holds a refreshed copy for a
 * single read. The finalizer unsubscribes and resets in-memory state but leaves the stored list in
 * place.
 */
package com.callalin.core.auth.inappaccount

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.reflect.TypeToken
import com.callalin.core.preference.NPTEncryptedSharedPreferences
import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXJsonUtil
import com.callalin.core.util.NXToyApplicationInfoUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl
import com.callalin.core_ktx.core.networking.interfaces.NXPToyTokenEventPublisher
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.NXPFinalizer

import java.util.concurrent.CopyOnWriteArrayList

object NXPInAppAccount {

    private const val INAPP_ACCOUNT_INFO_LIST = "InAppAccountInfoList"
    private const val INAPP_ACCOUNT_ALREADY_MIGRATED = "InAppAccountAlreadyMigrated"

    /**
     * Assigned only in initialize, so reading or writing the cache before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences
    /**
     * Only reported through maxCacheableCount(); saveInAppAccountCache does not trim the list to
     * this count.
     */
    private var maxCacheableCount: Int = 0

    /**
     * Copy-on-write iteration works on a snapshot, so an observer can add or remove observers
     * inside onChange without a ConcurrentModificationException.
     */
    private val inAppAccountObserverList: CopyOnWriteArrayList<NXPInAppAccountObserver> =
        CopyOnWriteArrayList()

    /**
     * Non-null once registered, so a second initialize does not subscribe a duplicate observer.
     */
    private var toySessionObserver: NXPToySessionObserver? = null

    private var toyTokenUpdateObserver: NXPToyTokenUpdateEvent? = null
    private val toyTokenUpdatePublisher: NXPToyTokenEventPublisher =
        NXPToyTokenEventPublisherImpl

    /**
     * Set by clearCurrentSession and reset by the session observer on the next null session, which
     * lets that observer tell an explicit logout from an unexpected one.
     */
    internal var didSendClearUserEvent: Boolean = false

    // Cache the current user's userId whenever the valid session emits an update/change, and reuse it
    // as a fallback source when removing cached in-app accounts after this object reads a nil session.
    private var cachedCurrentUserId: String = ""

    // onUpdateToken 에서 토큰이 갱신된 캐시 계정 세션.
    internal var tokenRefreshedSession: NXToySession? = null

    /**
     * 초기화
     */
    fun initialize(
        applicationContext: Context
    ) {
        preferences =
            NPTEncryptedSharedPreferences(applicationContext, "encryptedInAppAccountInfoPref")
        maxCacheableCount = NXToyApplicationInfoUtil.getInAppChangeAccountCount(applicationContext)

        addToySessionObserver()

        addToyTokenUpdateObserver()
    }

    /**
     * The session is saved before the flag is committed, so alreadyMigrated() turns true only
     * after the account is in the cache.
     */
    fun migrateInAppAccountCache(session: NXToySession) {
        saveInAppAccountCache(session)
        getEditor().putBoolean(INAPP_ACCOUNT_ALREADY_MIGRATED, true)
            .commit()
    }

    /**
     * Each call reads and parses the stored JSON again, so the result reflects the latest commit.
     */
    fun isCachedAccount(guid: String): Boolean {
        val accountList = getCachedAccountList()
        return accountList.any { it.userId == guid }
    }

    fun maxCacheableCount(): Int {
        return maxCacheableCount
    }

    fun alreadyMigrated(): Boolean {
        return preferences.getBoolean(INAPP_ACCOUNT_ALREADY_MIGRATED, false)
    }

    fun getCachedCount(): Int {
        return getCachedAccountList().size
    }

    fun getCachedAccount(guid: String): NXToySession? {
        val accountList = getCachedAccountList()
        return accountList.find { it.userId == guid }
    }

    // 한 번 꺼내면 비워진다.
    fun getTokenRefreshedAccount(): NXToySession? {
        // Read-and-clear: a second call returns null until onUpdateToken stores another refreshed
        // session.
        val session = tokenRefreshedSession
        tokenRefreshedSession = null
        return session
    }

    fun getCachedAccountList(): List<NXToySession> {
        // A missing key is treated as an empty JSON array.
        val accountListString =
            preferences.getString(INAPP_ACCOUNT_INFO_LIST, null) ?: "[]"
        // A parse failure is logged and gives an empty list, so a corrupt value looks like an
        // empty cache; the next save then overwrites it.
        val accountList: List<NXToySession>? = try {
            NXPJsonUtil.serializeNullsGson
                .fromJson<List<NXToySession>>(
                    accountListString,
                    object : TypeToken<List<NXToySession>>() {}.type
                )
        } catch (e: Exception) {
            ToyLog.e(
                DefaultCategory.COMMON,
                "NXPJsonUtil.fromObject exception $e"
            )
            null
        }
        return accountList ?: emptyList()
    }

    fun saveInAppAccountCache(session: NXToySession) {
        val accountList = getCachedAccountList().toMutableList()
        // Removal uses the session's equals, so when an equal entry exists it moves to the front
        // instead of being duplicated; for example, saving B into [A, B, C] gives [B, A, C].
        accountList.remove(session)
        accountList.add(0, session) // 최신순으로 정렬됨.
        getEditor().putString(
            INAPP_ACCOUNT_INFO_LIST,
            NXJsonUtil.toJsonString(accountList) ?: "[]"
        )
            .commit()

        // Observers get a read-only copy that later edits to the local mutable list cannot change.
        notifyToObserver(accountList.toList())
    }

    fun updateInAppAccountCache(session: NXToySession) {
        val accountList = getCachedAccountList().toMutableList()
        // Matches by userId rather than by equality. If no entry matches, the list is written back
        // unchanged and observers are still notified.
        val index = accountList.indexOfFirst { it.userId == session.userId }
        if (index != -1) {
            accountList[index] = session
        }
        getEditor().putString(
            INAPP_ACCOUNT_INFO_LIST,
            NXJsonUtil.toJsonString(accountList) ?: "[]"
        )
            .commit()

        notifyToObserver(accountList.toList())
    }

    fun removeCachedAccount(session: NXToySession) {
        val accountList = getCachedAccountList().toMutableList()
        // If no equal entry exists, nothing is removed, yet the list is still rewritten and
        // observers are still notified.
        accountList.remove(session)
        getEditor().putString(
            INAPP_ACCOUNT_INFO_LIST,
            NXJsonUtil.toJsonString(accountList) ?: "[]"
        )
            .commit()

        notifyToObserver(accountList.toList())
    }

    fun removeAllCachedAccount() {
        // Dropping the key makes getCachedAccountList fall back to its empty-array default.
        getEditor().remove(INAPP_ACCOUNT_INFO_LIST).commit()
        notifyToObserver(emptyList())
    }

    fun addObserver(observer: NXPInAppAccountObserver) {
        inAppAccountObserverList.add(observer)
    }

    fun removerObserver(observer: NXPInAppAccountObserver) {
        inAppAccountObserverList.remove(observer)
    }

    fun clearCurrentSession() {
        // The flag is set before the null update, so any null notification delivered during
        // onUpdateUser is seen as an explicit logout and the cached account is kept.
        didSendClearUserEvent = true
        NXToySessionManager.getInstance().onUpdateUser(null)
    }

    // region Internal

    private fun getEditor(): SharedPreferences.Editor {
        return preferences.edit()
    }

    private fun notifyToObserver(cachedAccountList: List<NXToySession>) {
        // Observers run one after another on the caller's thread.
        inAppAccountObserverList.forEach { it.onChange(cachedAccountList) }
    }

    private fun addToyTokenUpdateObserver() {
        if (toyTokenUpdateObserver != null) {
            return
        }

        val observer = object : NXPToyTokenUpdateEvent {
            override fun onDeleteToken(guid: String?, npToken: String) {
                com.callalin.core.toylog.ToyLog.dd("newToyTokenUpdateObserver onDeleteToken guid = $guid")
                if (guid == null) return

                val currentSession =
                    NXToySessionManager.getInstance().getValidSession()
                // A token event for the signed-in account is ignored; only other cached accounts
                // are changed.
                if (guid == currentSession?.userId) {
                    // 현재 계정에 토큰이 삭제되었습니다.
                    return
                } else {
                    // InAppAccount 캐시 계정
                    val account = getCachedAccount(guid)
                    if (account != null) {
                        removeCachedAccount(account)
                    }
                }
            }

            override fun onUpdateToken(guid: String?, npToken: String) {
                com.callalin.core.toylog.ToyLog.dd("newToyTokenUpdateObserver onUpdateToken guid = $guid")
                if (guid == null) return

                val currentSession =
                    NXToySessionManager.getInstance().getValidSession()
                if (guid == currentSession?.userId) {
                    // 현재 계정의 토큰이 갱신되었습니다.
                    return
                } else {
                    // InAppAccount 캐시 계정
                    val account = getCachedAccount(guid)
                    if (account != null) {
                        // The cached list keeps the old token. This copy replaces any earlier
                        // refreshed session that was not yet read through
                        // getTokenRefreshedAccount.
                        tokenRefreshedSession = account.copyWith(npToken)
                    }
                }
            }
        }

        toyTokenUpdatePublisher.addToyTokenUpdateEventListener(observer)
        toyTokenUpdateObserver = observer
    }

    private fun addToySessionObserver() {
        if (toySessionObserver != null) return

        val observer = object : NXPToySessionObserver {
            override fun onChange(session: NXToySession?) {
                clearCacheIfNeeded(session)
            }

            override fun onUpdate(session: NXToySession) {
                clearCacheIfNeeded(session)
            }

            private fun clearCacheIfNeeded(session: NXToySession?) {
                // A non-null session only records its userId; cache removal happens only when a
                // null session arrives.
                if (session != null) {
                    // 현재 유저 세션
                    cachedCurrentUserId = session.userId
                } else {
                    if (didSendClearUserEvent) {
                        // Explicit log-out via clearCurrentSession(): do not remove any cached account.
                        didSendClearUserEvent = false
                    } else {
                        // Unexpected log-out.
                        val account = getCachedAccount(cachedCurrentUserId)
                        if (account != null) {
                            removeCachedAccount(account)
                        }
                    }
                    // Cleared after every null session, so the next removal depends on a fresh
                    // non-null session.
                    cachedCurrentUserId = ""
                }
            }
        }

        NXToySessionManager.getInstance().addToySessionObserver(observer)
        toySessionObserver = observer
    }

    // endregion

    val finalizer: NXPFinalizer = NXPFinalizer {
        // Neither the stored list nor the migration flag is cleared, and a later initialize
        // registers new observers because both references are reset to null.
        toySessionObserver?.let { NXToySessionManager.getInstance().removeToySessionObserver(it) }
        toySessionObserver = null

        toyTokenUpdateObserver?.let { toyTokenUpdatePublisher.removeToyTokenUpdateEventListener(it) }
        toyTokenUpdateObserver = null

        maxCacheableCount = 0
        cachedCurrentUserId = ""
        didSendClearUserEvent = false
        tokenRefreshedSession = null
        inAppAccountObserverList.clear()
    }
}

/*
 * Wraps NUIInAppAccount's cache of saved login sessions behind a lazily created singleton, giving
 * callers listing, removal, switching and cache saving. Cached NXToySession objects are turned
 * into NPInAppAccountInfo values, and each removal also posts a logout request for the removed
 * session. Switching to a cached account installs that account's credential on the session
 * manager, fetches its terms list, discards the credential, then reports a ToyLoginResult built
 * from the refreshed or cached session. Cache-change notifications from NUIInAppAccount are passed
 * on, in the main scope, to the observers registered here.
 */
package kr.co.callalin.npaccount.auth.inappaccount

import android.content.Context

import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core.util.NXStringUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.NXPFinalizer
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.inappaccount.NUIInAppAccount
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.util.NUILocaleManager

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import kr.co.callalin.npaccount.auth.account.NPInAppAccountInfo
import kr.co.callalin.npaccount.auth.request.NXToyLogoutSVCRequest
import kr.co.callalin.npaccount.auth.result.NXPTermsListByGameTokenResult
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import kr.co.callalin.npaccount.auth.result.model.NexonUserInfo

@ExcludeFromDocs
class NPInAppAccount {

    /**
     * A copy-on-write list lets observers be added or removed while the init block's coroutine is
     * iterating it, without a ConcurrentModificationException.
     */
    private val observerList = CopyOnWriteArrayList<NPInAppAccountObserver>()
    /**
     * Every public method delegates cache storage to this one instance, and the init block
     * registers its change observer.
     */
    private val nuiInAppAccount = NUIInAppAccount()

    /**
     * Turns a positive serial into decimal text, so 12345 becomes "12345"; zero or a negative
     * value gives an empty string.
     */
    private fun findPlatformUserId(toySession: NXToySession): String {
        return if (toySession.nexonSn > 0) {
            toySession.nexonSn.toString()
        } else {
            ""
        }
    }

    private fun getCachedAccount(guid: String): NXToySession? = nuiInAppAccount.getCachedAccount(guid)

    /**
     * Builds one info per session, replacing a null email with an empty string before masking.
     * distinct then drops entries that are equal to an earlier one, keeping the first, and this
     * uses NPInAppAccountInfo's equals and hashCode.
     */
    private fun inAppAccountInfoListWithSession(cachedSessionList: List<NXToySession>): List<NPInAppAccountInfo> {
        val inAppAccountInfoList: MutableList<NPInAppAccountInfo> = arrayListOf()
        for (toySession in cachedSessionList) {
            val email = toySession.emailId ?: ""
            val userId = toySession.userId
            val npToken = toySession.nptoken
            val maskedEmail = NXStringUtil.getMaskedEmail(email)
            val providerId = toySession.type
            inAppAccountInfoList.add(
                NPInAppAccountInfo(userId, npToken, email, maskedEmail, providerId, findPlatformUserId(toySession))
            )
        }
        return inAppAccountInfoList.distinct()
    }

    /**
     * Registering the same observer again returns false; otherwise the result of the list's add is
     * returned.
     */
    fun addInAppAccountChangeObserver(observer: NPInAppAccountObserver): Boolean {
        if (observerList.contains(observer)) {
            return false
        }
        return observerList.add(observer)
    }

    /**
     * Every outcome reaches the listener, which gets provider info only on the success path and
     * null on each error path.
     */
    fun changeInAppAccount(
        context: Context, guid: String, listener: (ToyLoginResult, NXPProviderAuthenticationInfo?) -> Unit,
    ) {
        val cachedSession = getCachedAccount(guid)
        // An unknown guid stops here with INVALID_NPSN and a localized message, and the session
        // manager is left untouched.
        if (cachedSession == null) {
            val errorResult = ToyLoginResult(
                NXToyErrorCode.INVALID_NPSN.value,
                NUILocaleManager.localizedContext(context).getString(R.string.npres_inapp_change_account_invalid_npsn),
                "",
                0,
            )
            listener(errorResult, null)
            return
        }

        // Switching to the user who is already signed in is refused with ALREADY_LOGIN; when there
        // is no valid session, this check is skipped.
        NXToySessionManager.getInstance().validSession?.let { it ->
            if (it.userId == cachedSession.userId) {
                listener.invoke(
                    ToyLoginResult(
                        NXToyErrorCode.ALREADY_LOGIN.value,
                        NUILocaleManager.localizedContext(context)
                            .getString(R.string.npres_already_login),
                        "",
                        0
                    ),
                    null
                )
                return
            }
        }

        // The cached account's credential is installed before the terms request and discarded
        // first thing in its callback, on both success and failure.
        val credential = NXPAuthRequestCredential(cachedSession.userId, cachedSession.nptoken)
        NXToySessionManager.getInstance().onUpdateCredential(credential)

        NXPTermsManager.getInstance().getTermsList(credential, object: NUILegacyListener {
            override fun onResult(result: NXToyResult) {
                NXToySessionManager.getInstance().onDiscardCredential()
                if (result.errorCode != NXToyErrorCode.SUCCESS.value) {
                    val errorResult = ToyLoginResult(result.errorCode, result.errorText, result.errorDetail, 0)
                    listener.invoke(errorResult, null)
                    return
                }

                // A session refreshed during the request is preferred, and the cached copy is used
                // when none is reported.
                val newCachedSession = nuiInAppAccount.getTokenRefreshedAccount() ?: cachedSession
                val detailResult = NXPProviderAuthenticationInfo(
                    newCachedSession.type,
                    newCachedSession.externalAuthId,
                    null,
                    newCachedSession.emailId,
                )
                // A success result must be an NXPTermsListByGameTokenResult, because this cast
                // throws otherwise.
                val terms: List<NXToyTerm> = (result as NXPTermsListByGameTokenResult).result.termsAgree
                listener.invoke(createToyLoginResult(newCachedSession, terms), detailResult)
            }

            // Copies the chosen session's identity, token and profile fields into a new
            // ToyLoginResult together with the agreed terms; the error fields are left as the
            // no-argument constructor sets them.
            private fun createToyLoginResult(toySession: NXToySession, termsAgree: List<NXToyTerm>): ToyLoginResult {
                val toyLoginResult = ToyLoginResult()
                toyLoginResult.result.guid = toySession.userId
                toyLoginResult.result.termsAgree = termsAgree
                toyLoginResult.result.sessionToken = toySession.sessionToken
                toyLoginResult.result.npaCode = toySession.npaCode
                toyLoginResult.result.umKey = toySession.umKey
                toyLoginResult.result.loginResultType = toySession.signInResultType.value
                toyLoginResult.result.npToken = toySession.nptoken
                toyLoginResult.result.nkUserInfo = NexonUserInfo().apply {
                    NexonSN = toySession.nexonSn
                    MainAuthLevel = toySession.nexonAuthLevel
                    NickName = toySession.nexonNickName
                }
                return toyLoginResult
            }
        })
    }

    fun checkCacheable(): Boolean = nuiInAppAccount.checkCacheable()

    fun clearCurrentUser() = nuiInAppAccount.clearCurrentUser()

    /**
     * Reads the cache again on every call, so the list reflects changes made since the last call.
     */
    fun getInAppAccountInfoList(): List<NPInAppAccountInfo> = inAppAccountInfoListWithSession(nuiInAppAccount.getCachedAccountList())

    fun isCachedAccount(guid: String): Boolean = nuiInAppAccount.isCachedAccount(guid)

    fun migrateCurrentUserToInAppAccountCache() = nuiInAppAccount.migrateCurrentUserToInAppAccountCache()

    /**
     * Posts a logout for each cached session with no callback, then clears the cache without
     * waiting for those requests to finish.
     */
    fun removeAllInAppAccountInfo() {
        nuiInAppAccount.getCachedAccountList().forEach {
            val credential = NXPAuthRequestCredential(it.userId, it.nptoken)
            val request = NXToyLogoutSVCRequest(credential, null)
            NXToyRequestPostman.getInstance().postRequest(request, null)
        }

        nuiInAppAccount.removeAllCachedAccount()
    }

    fun removeInAppAccountChangeObserver(observer: NPInAppAccountObserver): Boolean = observerList.remove(observer)

    /**
     * Returns false when the guid is not cached or the removal fails. The logout is posted only
     * after a successful removal and uses the credential read before removing.
     */
    fun removeInAppAccountInfo(guid: String): Boolean {
        val cachedAccount = nuiInAppAccount.getCachedAccount(guid)
        if (cachedAccount == null) {
            ToyLog.dd("Not found session to guid : $guid")
            return false
        }

        if(!nuiInAppAccount.removeCachedAccount(guid)) {
            return false
        }

        val credential = NXPAuthRequestCredential(cachedAccount.userId, cachedAccount.nptoken)
        val request = NXToyLogoutSVCRequest(credential, null)
        NXToyRequestPostman.getInstance().postRequest(request, null)
        return true
    }

    /**
     * Passes the current valid session, which may be null.
     */
    fun saveInAppAccountCache() = nuiInAppAccount.saveInAppAccountCache(NXToySessionManager.getInstance().validSession)

    init {
        // Notify observers on the main scope whenever the cached account list changes.
        nuiInAppAccount.addInAppAccountObserver {
            // Each change launches a new main-scope coroutine, and every observer gets its own
            // freshly built info list. The copy-on-write iterator is a snapshot taken when the
            // loop starts, so observers registered after that are not told about this change.
            MainScope().launch {
                for (observer in observerList) {
                    observer.didChangeCache(getInAppAccountInfoList())
                }
            }
        }
    }

    companion object {
        /**
         * When this block runs it clears the singleton, so the next getInstance call builds a new
         * instance with an empty observer list.
         */
        val finalizer = NXPFinalizer {
            instance = null
        }

        @Volatile
        private var instance: NPInAppAccount? = null

        @JvmStatic
        fun getInstance(): NPInAppAccount {
            // Double-checked locking: the volatile read avoids locking once an instance exists,
            // and the second check inside synchronized stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: NPInAppAccount().also {
                    instance = it
                }
            }
        }
    }
}

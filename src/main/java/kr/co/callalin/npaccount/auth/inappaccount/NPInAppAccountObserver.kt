package kr.co.callalin.npaccount.auth.inappaccount

import kr.co.callalin.npaccount.auth.account.NPInAppAccountInfo

/**
 * Told, on the main thread, the accounts kept on this device whenever that list changes.
 */
fun interface NPInAppAccountObserver {
    fun didChangeCache(inAppAccountInfoList: List<NPInAppAccountInfo>)
}

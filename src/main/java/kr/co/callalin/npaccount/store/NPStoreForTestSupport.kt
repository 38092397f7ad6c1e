package kr.co.callalin.npaccount.store

import android.app.Activity

/**
 * Debugging help: with an activity set, the store asks before each step of an order whether to go
 * on; null turns that off.
 */
internal interface NPStoreForTestSupport {
    fun setActivityForDebug(activity: Activity?)
}

/*
 * Holds at most one pending "out-of-app purchases updated" notice and delivers it to a single
 * registered callback. onUpdated marks the notice pending and delivers it at once only if the
 * process is resumed and a callback is set. Otherwise delivery waits for setCallback, or for a
 * main-looper message posted one second after each process resume. The pending flag clears only
 * when the callback actually runs, so several updates made before delivery produce a single call.
 */
package com.callalin.platform.ui.store

import android.os.Handler
import android.os.Looper
import com.callalin.core.android.NXPProcessLifecycleCallbackManager
import com.callalin.core.android.NXPProcessLifecycleObserver

internal object NUIStoreOutOfAppPurchasesProcessor {
    private var outOfAppPurchasesCallback: (() -> Unit)? = null
    private var updateEvent = false
    private var canReceiveEvent = false

    private const val MESSAGE_SEND_RECEIVE_EVENT_FOR_PENDING = -1
    private const val SEND_MESSAGE_DELAY_MS = 1000L

    /**
     * The handler reports true only for its own message id, so any other message is left
     * unhandled.
     */
    private val handler: Handler = Handler(Looper.getMainLooper()) {
        var handled = false
        if (it.what == MESSAGE_SEND_RECEIVE_EVENT_FOR_PENDING) {
            sendEvent()
            handled = true
        }
        handled
    }

    private val processLifecycleObserver = object : NXPProcessLifecycleObserver {
        override fun onResume() {
            canReceiveEvent = true
            // The delayed sendEvent does not recheck canReceiveEvent, so a pause within that
            // second does not stop delivery of a pending notice.
            handler.sendEmptyMessageDelayed(
                MESSAGE_SEND_RECEIVE_EVENT_FOR_PENDING,
                SEND_MESSAGE_DELAY_MS
            )
        }
        override fun onPause() {
            canReceiveEvent = false
        }
    }

    /**
     * Because this is a Kotlin object, the lifecycle observer is registered on first access to it.
     * Registration is not tied to the first setCallback.
     */
    init {
        NXPProcessLifecycleCallbackManager
            .getInstance()
            .addProcessLifecycleObserver(processLifecycleObserver)
    }

    private fun isNotReceivable(): Boolean {
        return !canReceiveEvent || outOfAppPurchasesCallback == null
    }

    private fun sendEvent() {
        if (!updateEvent) {
            return
        }

        // With no callback set, updateEvent stays true, so the notice is kept for a later
        // setCallback or resume.
        outOfAppPurchasesCallback?.let {
            it.invoke()
            updateEvent = false
        }
    }

    fun onUpdated() {
        updateEvent = true

        if (isNotReceivable()) return
        sendEvent()
    }

    fun removeCallback() {
        outOfAppPurchasesCallback = null
    }

    /**
     * A notice that was already pending is delivered right away. This happens regardless of
     * canReceiveEvent, because sendEvent checks only the pending flag and the callback.
     */
    fun setCallback(callback: () -> Unit) {
        outOfAppPurchasesCallback = callback
        sendEvent()
    }
}

package com.callalin.platform.ui.push

import com.callalin.core_ktx.core.android.NXPEngine
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push

/**
 * The way to a Unity game: UnityPlayer.UnitySendMessage(gameObject, method, message), reached by reflection since
 * the SDK does not link against Unity. Without Unity the message is dropped.
 */
object NUIUnity {
    fun unitySendMessage(gameObject: String, method: String, message: String?) {
        val unityPlayer = NXPEngine.unityPlayerClass
        if (unityPlayer == null) {
            ToyLog.d(Push.PUSH, "UnityPlayer is not found. $gameObject.$method is not sent.")
            return
        }
        unityPlayer.getMethod("UnitySendMessage", String::class.java, String::class.java, String::class.java)
            .invoke(null, gameObject, method, message ?: "")
    }
}

package com.callalin.core_ktx.core.utils

import android.os.Handler
import android.os.Looper
import java.lang.Runnable

object NXPActivityUtil {

    /** 메인 쓰레드 핸들러 */
    private var mainHandler: Handler? = null
    /**
     * The handler is created on first use and bound to the main looper, so anything posted to it
     * runs on the main thread.
     */
    fun getMainHandler(): Handler {
        if (mainHandler == null) {
            synchronized(NXPActivityUtil::class.java) {
                mainHandler = Handler(Looper.getMainLooper())
            }
        }
        return mainHandler!!
    }

    /**
     * 메인 쓰레드에서 action 을 실행합니다.
     * 현재 쓰레드가 메인 쓰레드가 아니면 메인 핸들러로 전달합니다.
     *
     * @param action 실행할 코드
     */
    fun runOnUiThread(action: Runnable) {
        // On the main thread the action runs synchronously before this returns. From any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run()
        } else {
            getMainHandler().post(action)
        }
    }
}

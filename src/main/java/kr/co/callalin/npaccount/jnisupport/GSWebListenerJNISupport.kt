/*
 * Adapts GSWebListener callbacks to two external functions keyed by nativePtr. Each result is
 * serialized to JSON for OnResult, and close hands a non-zero pointer to Finalize.
 */
package kr.co.callalin.npaccount.jnisupport

import com.callalin.core.toylog.ToyLog
import com.callalin.core.util.NXJsonUtil
import kr.co.callalin.npaccount.web.listener.GSWebListener
import kr.co.callalin.npaccount.web.result.NXPToyWebResult

class GSWebListenerJNISupport(
    private var nativePtr: Long
) : GSWebListener, AutoCloseable {
    private external fun OnResult(nativePtr: Long, jsonResult: String)
    private external fun Finalize(nativePtr: Long)

    /**
     * When true, the pointer is zeroed after the first delivered result, so later results are
     * dropped and close skips Finalize.
     */
    private var isNeedFree: Boolean = false

    fun setIsNeedFree(needFree: Boolean) {
        isNeedFree = needFree
    }

    override fun onResult(result: NXPToyWebResult?) {
        if (result == null || nativePtr == 0L) return

        val jsonResult =
            try {
                NXJsonUtil.toJsonString(result)
            } catch (e: Exception) {
                ToyLog.d("Failed to convert result to json string : $result")
                e.printStackTrace()
                "{}"
            }

        OnResult(nativePtr, jsonResult)

        if (isNeedFree) {
            nativePtr = 0L
        }
    }

    override fun close() {
        if (0L != nativePtr) {
            Finalize(nativePtr)
        }
    }
}

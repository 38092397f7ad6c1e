package com.callalin.platform.ui.util

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Show toast message sequentially depending on the [Toast.duration].
 */
object NUIToastUtil {
    /**
     * Slightly longer than the platform toast durations, about 2s short and 3.5s long. Any
     * duration other than LENGTH_LONG uses the short delay.
     */
    private const val SHORT_DELAY = 2600
    private const val LONG_DELAY = 4100
    val mutex = Mutex()

    /**
     * @param context Context
     * @param message Show Message
     */
    fun show(context: Context, message: CharSequence) {
        show(context, message, Toast.LENGTH_SHORT)
    }


    /**
     * @param context Context
     * @param message Show Message
     * @param duration Toast.LENGTH_LONG or Toast.LENGTH_SHORT
     */
    fun show(context: Context, message: CharSequence, duration: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            // The mutex is held through the delay, so toasts queue in launch order and each starts
            // after the previous one's display time.
            mutex.withLock {
                val toastDuration = if (duration == Toast.LENGTH_LONG) LONG_DELAY else SHORT_DELAY

                Toast.makeText(context.applicationContext, message, duration).show()

                withContext(Dispatchers.IO) {
                    delay(toastDuration.toLong())
                }
            }
        }
    }
}

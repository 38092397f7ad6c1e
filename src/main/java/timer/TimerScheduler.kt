package timer

import android.os.Handler
import android.os.Looper
import java.util.Timer
import kotlin.concurrent.schedule

/**
 * Named repeating timers whose ticks run on the main thread. Scheduling a name again replaces its timer.
 */
object TimerScheduler {
    private val timers = mutableMapOf<String, Timer>()
    private val main = Handler(Looper.getMainLooper())

    @Synchronized
    fun schedule(name: String, delayMs: Long, periodMs: Long, tick: () -> Unit) {
        timers.remove(name)?.cancel()
        val timer = Timer(name, true)
        timer.schedule(delayMs, periodMs) { main.post { if (synchronized(TimerScheduler) { timers[name] === timer }) tick() } }
        timers[name] = timer
    }

    @Synchronized
    fun cancel(name: String) {
        timers.remove(name)?.cancel()
    }

    @Synchronized
    fun isScheduled(name: String): Boolean = timers.containsKey(name)
}

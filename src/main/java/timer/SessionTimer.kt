package timer

/**
 * Counts the time a test session runs in the foreground. After ten minutes paused (in the background) the
 * session should be dismissed, as the tracker starts a new session after that long.
 */
object SessionTimer {
    private const val DISMISS_AFTER_MS = 10 * 60 * 1000L

    private var runningSince: Long? = null
    private var pausedSince: Long? = null
    var elapsedMs: Long = 0L
        private set

    fun prepare() {
        runningSince = null
        pausedSince = null
        elapsedMs = 0L
    }

    /** Starts or resumes counting; a running timer goes on unchanged. */
    fun start() {
        if (runningSince != null) return
        runningSince = System.currentTimeMillis()
        pausedSince = null
    }

    fun pause() {
        val now = System.currentTimeMillis()
        runningSince?.let { elapsedMs += now - it }
        runningSince = null
        if (pausedSince == null) pausedSince = now
    }

    fun shouldDismiss(): Boolean {
        val paused = pausedSince ?: return false
        return System.currentTimeMillis() - paused >= DISMISS_AFTER_MS
    }
}

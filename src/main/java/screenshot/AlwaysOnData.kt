package screenshot

/**
 * Pairs a capture with ts, epoch millis taken at enqueue.
 */
data class AlwaysOnData<T>(
    val data: T,
    val ts: Long
)

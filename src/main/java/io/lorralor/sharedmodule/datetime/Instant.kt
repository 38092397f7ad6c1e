/*
 * Holds a point in time as epoch milliseconds and orders instants by that value. epochSeconds
 * truncates toward zero, so 1999 ms gives 1. now and parse go through this package's System
 * object, not java.lang.System.
 */
package io.lorralor.sharedmodule.datetime

class Instant(private val epochMilliseconds: Long) : Comparable<Instant> {
    override fun compareTo(other: Instant): Int {
        return epochMilliseconds.compareTo(other.epochMilliseconds)
    }

    /**
     * Returns the number of whole seconds that have elapsed since `1970-01-01T00:00:00Z`.
     */
    val epochSeconds get(): Long = epochMilliseconds / 1000L

    companion object {
        /**
         * The argument is stored unchanged as milliseconds.
         */
        fun fromEpochMilliseconds(epochSeconds: Long)
            : Instant = Instant(epochSeconds)

        fun now(): Instant {
            return Instant(System.now()) /// in milliseconds..
        }

        fun parse(isoString: String): Instant {
            return Instant(System.parseToTimeStamp(isoString))
        }
    }

    fun toEpochMilliseconds(): Long {
        return epochMilliseconds
    }
}

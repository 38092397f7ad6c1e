/*
 * Clock whose System object supplies the current Instant.
 */
package io.lorralor.sharedmodule.datetime

interface Clock {
    companion object

    object System : Clock {
        fun now(): Instant {
            return Instant.now()
        }
    }
}

package io.lorralor.sharedmodule.datetime

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The Parse server's dates: ISO-8601 in UTC with milliseconds ("2024-05-01T09:30:00.000Z").
 */
object ParseDateFormat {
    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /** Epoch milliseconds of the given date. */
    fun parse(isoString: String): Long = synchronized(format) { format.parse(isoString)!!.time }
}

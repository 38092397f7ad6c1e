package io.lorralor.sharedmodule.datetime

object System {
    fun now(): Long {
        // Wall-clock time; it can jump if the device clock changes.
        return java.lang.System.currentTimeMillis()
    }

    fun parseToTimeStamp(isoString: String): Long {
        return ParseDateFormat.parse(isoString)
    }
}

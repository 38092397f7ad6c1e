package io.lorralor.sharedmodule.utils

object KmmUtility {
    fun convertToByteArray(data: Any?, size: Int): ByteArray? =
        data as? ByteArray

    // Long messages are cut after their first 1001 characters.
    fun printLog(message: String?) {
        // Null, blank or short messages of up to 1000 characters are printed unchanged.
        val text = if (message != null && !message.isBlank() && message.length > 1000) {
            message.substring(0..1000) + "[truncated]"
        } else {
            message
        }
        println(text)
    }
}

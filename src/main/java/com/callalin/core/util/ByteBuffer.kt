/*
 * Adds a ByteBuffer extension that decodes the buffer's remaining bytes as UTF-8 text, advancing
 * its position.
 */
package com.callalin.core.util

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

fun ByteBuffer.convertToString(): String {
    val result = StandardCharsets.UTF_8.decode(this).toString()
    return result
}

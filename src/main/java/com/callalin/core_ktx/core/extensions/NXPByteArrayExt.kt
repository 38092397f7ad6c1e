package com.callalin.core_ktx.core.extensions

import java.util.Locale

/**
 * 바이트 배열을 16진수 문자열로 변환 합니다.
 * 각 바이트는 2자리 16진수(대문자)로 표현됩니다.
 *
 * @return 입력 바이트 배열을 나타내는 16진수 문자열.
 */
fun ByteArray.toHexString(): String {
    val stringBuilder = StringBuilder()
    // Locale.ENGLISH keeps the digits ASCII under any device locale. A negative byte prints
    // unsigned, so -1 gives "FF" and each byte is always two characters.
    for (i in this.indices) stringBuilder.append(String.format(Locale.ENGLISH, "%02X", this[i]))
    return stringBuilder.toString()
}

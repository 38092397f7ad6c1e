/*
 * Groups stateless string helpers: Base64 encoding and decoding through UTF-8, null and blank
 * checks, joining, number and email checks, email masking, trimming, query-string parsing,
 * substring search and building a sign-in URL. The Base64 overloads chain from String to bytes,
 * and the short forms pass Base64.DEFAULT as the flag. Several helpers build on each other.
 * isValidEmail uses indexOf and the local isNullOrEmpty, getMaskedEmail relies on isValidEmail,
 * and base64DecodeStr and changeStringListToString treat blank text as absent through isNull. Only
 * createInSignSSOUrlString reads shared state, which it takes from the application config manager.
 */
package com.callalin.core_ktx.core.utils

import android.net.Uri
import android.util.Base64

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object NXPStringUtil {
    fun base64EncodeStr(originalString: String): String? {
        return base64EncodeStr(originalString, Base64.DEFAULT)
    }

    fun base64EncodeStr(originalString: String, flag: Int): String? {
        val tData = originalString.toByteArray(Charsets.UTF_8)
        return base64EncodeStr(tData, flag)
    }

    /**
     * A null array or an exception thrown while encoding gives an empty string, so callers never
     * get null from this overload.
     */
    fun base64EncodeStr(bytes: ByteArray?, flag: Int): String {
        if (bytes == null) {
            return ""
        }
        var encodedStr = ""
        try {
            encodedStr = Base64.encodeToString(bytes, flag)
        } catch (e: Exception) {
        }
        return encodedStr
    }

    fun base64DecodeStr(encodedStr: String): String? {
        return base64DecodeStr(encodedStr, Base64.DEFAULT)
    }

    fun base64DecodeStr(encodedStr: String, flag: Int): String? {
        // Blank input such as "  " returns "" before decoding is tried. Malformed Base64 throws
        // out of the decode call, because that call sits outside the try.
        if (isNull(encodedStr)) {
            return ""
        }

        val data = Base64.decode(encodedStr.toByteArray(Charsets.UTF_8), flag)
        var decodedStr = ""
        try {
            decodedStr = String(data, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return decodedStr
    }

    /**
     * Whitespace-only text counts as null here, so isNull("  ") is true.
     */
    fun isNull(value: String?): Boolean {
        return value == null || value.isBlank()
    }

    fun isNotNull(value: String?): Boolean {
        return !isNull(value)
    }

    fun getOrEmpty(str: String?) : String {
        return getOrDefault(str, "")
    }

    fun getOrDefault(str: String?, defaultStr: String): String {
        if (str == null) {
            return defaultStr
        }
        return str
    }

    /**
     * A null or blank delimiter falls back to ", ", so ["a","b"] with null gives "a, b". The
     * delimiter goes only between items, so an empty list gives "".
     */
    fun changeStringListToString(stringList: MutableList<String>, delimeter: String?): String {
        val stringBuilder = StringBuilder()
        for (i in stringList.indices) {
            stringBuilder.append(stringList[i])
            if (i != stringList.size - 1) {
                if (isNull(delimeter)) {
                    stringBuilder.append(", ")
                } else {
                    stringBuilder.append(delimeter)
                }
            }
        }
        return stringBuilder.toString()
    }

    fun convertStringArrayToString(strArr: Array<String>, delimiter: String): String {
        val sb = StringBuilder()
        for (s in strArr) {
            sb.append(s).append(delimiter)
        }
        if (sb.isEmpty()) return ""
        // Only one trailing character is cut, so with "," the array ["a","b"] gives "a,b".
        return sb.substring(0, sb.length - 1)
    }

    fun isInteger(str: String): Boolean {
        return str.toIntOrNull() != null
    }

    fun isNumeric(str: String): Boolean {
        return str.toDoubleOrNull() != null
    }

    fun isValidEmail(email: CharSequence): Boolean {
        // Only checks that the text is non-empty and contains an '@' somewhere. "@" alone passes.
        return email.isNullOrEmpty().not() && indexOf(email, "@", 0) > -1
    }

    /**
     * Replaces every character of the local part after its first half with '*'.
     */
    fun getMaskedEmail(targetEmail: String): String {
        if (isValidEmail(targetEmail).not())
            return ""
        val start : Int = Math.ceil(
            targetEmail.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].length / 2.0
        ).toInt()
        return targetEmail.replace("(^[^@]{$start}|(?!^)\\G)[^@]".toRegex(), "$1*")
    }


    /**
     * Indicates whether every character of the specified string is a digit.
     *
     * @param str String to check
     * @return true if all characters are digits
     */
    fun isDecimal(str: String): Boolean {
        // An empty string has no false entry, so it returns true. isDigit accepts Unicode digits
        // as well as 0-9.
        return (str.mapIndexed { index: Int, _: Char -> str[index].isDigit() }
            .firstOrNull { !it }) ?: true
    }

    /**
     * Treats every character with code 32 or below as trimmable, which covers the space and
     * control characters. The input instance is returned unchanged when nothing is cut.
     */
    fun trim(sequence: CharSequence): CharSequence {
        var startIndex = 0
        var endIndex = sequence.length - 1
        var startFound = false

        // The first pass moves startIndex forward to the first kept character, then the loop walks
        // endIndex back. For "  ab " this gives startIndex 2 and endIndex 3, so the result is
        // "ab". All-blank input pushes startIndex past the end and yields an empty sequence.
        while (startIndex <= endIndex) {
            val index = if (!startFound) startIndex else endIndex
            val match = sequence[index].code <= 32

            if (!startFound) {
                if (!match) startFound = true
                else startIndex += 1
            }
            else {
                if (!match) break
                else endIndex -= 1
            }
        }
        return if (startIndex > 0 || endIndex < (sequence.length - 1)) sequence.subSequence(startIndex, endIndex + 1) else sequence
    }

    fun parseQueryString(queryString: String): Map<String, String> {
        val query: MutableMap<String, String> = HashMap()
        val pairs = queryString.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (pair in pairs) {
            // Only pairs that split into exactly two parts are kept. "flag", "a=" and "a=b=c" are
            // dropped. Keys stay raw, values are URL-decoded, a later duplicate key overwrites an
            // earlier one, and a pair that fails to decode is skipped.
            val idx = pair.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            try {
                if (idx.size == 2) query[idx[0]] = URLDecoder.decode(
                    idx[1],
                    "UTF-8"
                )
            } catch (e: UnsupportedEncodingException) {
                e.toString()
            } catch (e: IllegalArgumentException) {
                e.toString()
            }
        }
        return query
    }

    /**
     * Returns the index of the first occurrence of [target] in [source] at or after [fromIndex], or -1.
     */
    fun indexOf(source: CharSequence, target: CharSequence, fromIndex: Int): Int {
        val sourceLength: Int = source.length
        val targetLength: Int = target.length
        val max = sourceLength - targetLength
        var from = fromIndex
        return when {
            // A start at or past the end matches only an empty target, which is found at
            // sourceLength. A negative start is treated as 0.
            from >= sourceLength -> if (targetLength == 0) sourceLength else -1
            else -> {
                if (from < 0)
                    from = 0

                when {
                    targetLength == 0 -> from
                    else -> {
                        val first = target[0]

                        var i = from
                        while (i <= max) {
                            // Jumps to the next occurrence of the target's first character, then
                            // compares the rest character by character. For "hello" and "ll", i
                            // stops at 2, source[3] matches target[1], and 2 is returned.
                            if (source[i] != first) {
                                while (++i <= max && source[i] != first) {
                                }
                            }
                            if (i <= max) {
                                var j = i + 1
                                val end = j + targetLength - 1
                                var k = 1

                                while (j < end && source[j] == target[k]) {
                                    j++
                                    k++
                                }

                                if (j == end)
                                    return i
                            }
                            i++
                        }
                        -1
                    }
                }
            }
        }
    }

    fun createInSignSSOUrlString(
        npToken: String,
        redirectUrlString: String,
        locale: String
    ): String {
        // Reads the InSign server URL and the service id from the config manager singleton.
        // appendQueryParameter encodes each value, giving a URL of the form
        // server/sso?gid=…&game_token=…&redirect_uri=…&locale=….
        val serverURL: String =
            NXPApplicationConfigManager.getInstance()
                .getServerURL(NXPApplicationConfigInterface.ServerType.InSign)
        val serviceId: String =
            NXPApplicationConfigManager.getInstance().serviceId
        return  Uri.parse(serverURL).buildUpon()
            .appendPath("sso")
            .appendQueryParameter("gid", serviceId)
            .appendQueryParameter("game_token", npToken)
            .appendQueryParameter("redirect_uri", redirectUrlString)
            .appendQueryParameter("locale", locale).build().toString()
    }

    fun escapeNull(value: String?) : String {
        return if (value == null) "" else value
    }

    /**
     * These member extensions are visible only inside this object or with it in scope.
     */
    fun CharSequence?.isNullOrEmpty() : Boolean {
        return this == null || this.length == 0
    }

    fun CharSequence?.isNullOrBlank() : Boolean {
        return this == null || this.isBlank()
    }

    fun CharSequence?.isNotEmpty() : Boolean {
        return this.isNullOrEmpty().not()
    }

    fun CharSequence?.isNotBlank() : Boolean {
        return this.isNullOrBlank().not()
    }

    /**
     * The same checks for callers that pass the value, as in NXPStringUtil.isNotEmpty(text).
     */
    @JvmName("isNullOrEmptyOf")
    fun isNullOrEmpty(value: CharSequence?): Boolean = value.isNullOrEmpty()

    /**
     * The JVM names differ from the extension functions, which would otherwise compile to the same
     * method signature as these value-taking forms.
     */
    @JvmName("isNotEmptyOf")
    fun isNotEmpty(value: CharSequence?): Boolean = value.isNotEmpty()
}

package com.callalin.core_ktx.core.extensions

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.Base64
import java.util.regex.Pattern
import kotlin.experimental.or
import kotlin.math.ceil

/**
 * 이메일에서 @ 앞부분의 앞쪽 절반(올림)을 제외한 나머지 문자를 *로 가립니다.
 * 유효한 이메일이 아닌 경우 빈 문자열을 반환합니다.
 *
 * Example:
 *  >>> "abcdefgh@example.com".getMaskedEmail()
 * "abcd****@example.com"
 *
 * @return 마스킹된 이메일 문자열을 반환합니다.
 */
fun String.getMaskedEmail(): String {
  // This rejects only a blank string or one without "@".
  if (!this.isValidEmail()) return ""
  val splitEmail = this.split("@".toRegex()).dropLastWhile { it.isEmpty() }
  // This keeps the first ceil(n/2) characters of the local part, where n is its length. \G then
  // resumes after each previous match, turning every following non-@ character into "*", and it
  // stops at "@". For "abcdefgh", n = 8, so 4 characters are kept: "abcd****". For n = 5, 3 are
  // kept.
  val regex = "(^[^@]{${ceil(splitEmail.toTypedArray()[0].count() / 2.0).toInt()}}|(?!^)\\G)[^@]"
  return this.replace(regex.toRegex(), "$1*")
}

/**
 * 입력 문자열의 이메일 패턴을 확인하고 결과를 반환합니다.
 *
 * @return 입력 문자열에 유효한 이메일 형식이 포함되어 있는 경우 'true'이고
 * 그렇지 않은 경우 'false'입니다.
 *
 * 예:
 * ```
 * val email1 = "hongildong@example.com"
 * val email2 = "myemail#example.com"
 *
 * val containsEmail1 = email1.containsEmail()
 * val containsEmail2 = email2.containsEmail()
 *
 * // containsEmail1는 입력 문자열에 유효한 이메일 형식이 포함되어 있기 때문에 "true"일 것입니다.
 * // containsEmail2는 "myemail#example.com"이 유효한 이메일 형식이 아니기 때문에 "false"일 것입니다.
 * ```
 */
fun String.containsEmail() =
  Pattern.compile("""^[A-Z0-9._%+-]+@[A-Z0-9.-]+\.[A-Z]{2,6}$""", Pattern.CASE_INSENSITIVE).matcher(this).find()

/**
 * 입력 문자열이 유효한 이메일 형식인지 확인합니다.
 *
 * @return 입력 문자열이 유효한 이메일 형식인 경우 'true'
 * 그렇지 않은 경우 'false'입니다.
 *
 * 예:
 * ```
 * val email = "hongildong@example.com"
 * val isValid = email.isValidEmail()
 *
 * // isValid는 입력 문자열이 유효한 이메일 형식이기 때문에 "true"일 것입니다.
 * ```
 */
fun String.isValidEmail(): Boolean {
  if (trim().isBlank()) return false
  // This only requires a non-blank string containing "@", which is looser than the containsEmail
  // pattern.
  if (indexOf("@") <= -1) return false
  return true
}
/**
 * HTTP 또는 HTTPS URL에 대해 입력 문자열의 패턴을 확인하고 결과를 반환합니다.
 *
 * @return 입력 문자열에 유효한 HTTP 또는 HTTPS URL이 포함되어 있는 경우 'true'이고,
 * 그렇지 않은 경우 'false'입니다.
 *
 * 예:
 * ```
 * val url1 = "https://example.com"
 * val url2 = "ftp://example.com"
 *
 * val isValidHttpUrl1 = url1.isValidHttpUrl()
 * val isValidHttpUrl2 = url2.isValidHttpUrl()
 *
 * // isValidHttpUrl1은 입력 문자열에 유효한 HTTP 또는 HTTPS URL이 포함되어 있기 때문에 "true"일 것입니다.
 * // isValidHttpUrl2는 "ftp://example.com" 유효한 URL이 아니기 때문에 "false"일 것입니다.
 * ```
 */
fun String.isValidHttpUrl(): Boolean {
 // matches() requires the whole string to fit WEB_URL, so a URL with surrounding text returns
 // false.
 return android.util.Patterns.WEB_URL.matcher(this).matches()
}

/**
 * 문자열이 base64로 인코딩 되었는지 확인합니다.
 *
 * @return 문자열이 base64로 인코딩 된 경우 "true"; 그렇지 않으면 "false".
 */
fun String.isBase64Encoded() = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?$".toRegex().matches(this)


/**
 * Base64 디코딩을 사용하여 Base64로 되어 있는 문자열을 디코딩합니다.
 *
 * @return Base64 디코딩된 문자열.
 */
fun String.base64DecodeStr(flag: Int = Base64.DEFAULT): String {
  // Base64.decode throws IllegalArgumentException on bad input. The decoded bytes are read as
  // UTF-8.
  return String(Base64.decode(toByteArray(Charsets.UTF_8), flag), Charsets.UTF_8)
}

/**
 * 문자열을 Base64-encoded 문자열로 변환합니다.
 * Base64 줄 바꿈이 발생하지 않는 설정(NO_WRAP)으로 지정합니다.
 *
 * @return Base64 줄 바꿈 문자로 인코딩된 문자열.
 */
fun String.base64EncodeStr(flag: Int = Base64.NO_WRAP): String {
  return Base64.encodeToString(toByteArray(Charsets.UTF_8), flag)
}

/**
 * 숫자 문자로만 구성되어 있는지 여부를 확인합니다.
 */
fun String.isDigitsOnly(): Boolean {
  // An empty string returns false. Character.isDigit also accepts non-ASCII Unicode digits.
  if (length > 0) {
    for (i in indices) {
      if (!Character.isDigit(this[i])) {
        return false
      }
    }
  } else return false
  return true
}

/**
 * 문자열이 null인 경우 빈 json 문자열을 반환합니다.
 *
 * @return 문자열이 null인 경우 "{}"가 반환됩니다.
 */
fun String?.orEmptyJsonString(): String {
 // An empty but non-null string is returned unchanged, not replaced by "{}".
 return this?: "{}"
}

/**
 * 문자열을 지정 된 범위의 굵은 글씨 문자열로 변환합니다.
 *
 * @param start 텍스트를 굵게 표시할 시작 인덱스입니다.
 * @param end 텍스트를 굵게 표시할 끝 인덱스입니다.
 *
 * @return 지정된 범위의 텍스트가 굵게 형식이 지정된 [SpannableString]입니다.
 */
fun String.toBoldSpannableString(start: Int, end: Int): SpannableString {
  val result = SpannableString(this)
  // The span is skipped unless 0 <= start < end.
  if (start in 0 until end) {
    // end is inclusive, so the span runs to end + 1; start 0 with end 2 bolds three characters.
    // setSpan throws if end + 1 exceeds the length.
    result.setSpan(StyleSpan(Typeface.BOLD), start, (end + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
  }
  return result
}

/**
 * 16진수 문자열을 바이트 배열로 변환합니다.
 * 각 문자열 문자는 4 비트 값을 나타냅니다. 바이트 결과를 형성하기 위해 문자들이 쌍으로 결합됩니다.
 *
 * @return 입력 16진수 문자열에 해당하는 바이트 배열입니다.
 */
fun String.hexStringToBytes(): ByteArray {
  // Expects an even length. With an odd length, the last pass indexes past both the string and the
  // array and throws.
  val bytes = ByteArray(length / 2)
  var i = 0
  var j = 0
  while (i < length) {
    // A non-hex character counts as 0 instead of failing. For "A3", 0xA0 or 0x03 gives 0xA3, which
    // is -93 as a Byte.
    bytes[j] = ((get(i).digitToIntOrNull(16) ?: 0) shl 4).toByte()
    bytes[j] = bytes[j] or (get(i + 1).digitToIntOrNull(16) ?: 0).toByte()
    i += 2
    j++
  }
  return bytes
}

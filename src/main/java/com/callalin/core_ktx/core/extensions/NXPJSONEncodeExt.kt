package com.callalin.core_ktx.core.extensions

import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject

/**
 * JSONObject를 --NO_WRAP--로 Base64로 인코딩 합니다.
 *
 * @return --NO_WRAP--이 지정된 Base64 인코딩된 문자열.
 */
fun JSONObject.base64EncodeStr(flag: Int = Base64.NO_WRAP): String {
  // NO_WRAP by default gives a single line with no trailing newline. The JSON text is encoded from
  // UTF-8 bytes.
  val json = toString()
  return Base64.encodeToString(json.toByteArray(Charsets.UTF_8), flag)
}

/**
 * 지정된 JSONArray를 Base64로 인코딩 합니다.
 * Base64로 인코딩 할 줄 바꿈이 발생하지 않는 설정(--NO_WRAP--)으로 지정합니다.
 *
 * @return Base64로 인코딩된 문자열.
 */
fun JSONArray.base64EncodeStr(flag: Int = Base64.NO_WRAP): String {
  // Same encoding rule as the JSONObject version.
  val json = toString()
  return Base64.encodeToString(json.toByteArray(Charsets.UTF_8), flag)
}

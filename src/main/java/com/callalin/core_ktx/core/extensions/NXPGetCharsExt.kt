package com.callalin.core_ktx.core.extensions

import android.text.GetChars

/**
 * CharsSequence를 CharArray 형 배열로 변환 합니다.
 *
 * @return CharSequence의 문자 값을 나타내는 CharArray.
 */
fun GetChars.toCharArray(): CharArray {
  // The array is sized to length() so getChars fills all of it from offset 0.
  val charArray = CharArray(length)
  getChars(0, length, charArray, 0)
  return charArray
}

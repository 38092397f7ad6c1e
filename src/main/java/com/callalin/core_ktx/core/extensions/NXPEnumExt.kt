package com.callalin.core_ktx.core.extensions

/**
 * 문자열로 인해 지정된 Enum 클래스의 해당 Enum 상수를 반환합니다.
 *
 * @param input 찾을 Enum 상수의 이름을 나타내는 입력 문자열입니다.
 * @param default 함수가 예외를 트리거 할 경우 반환 될 기본 Enum 값입니다.
 * @param ignoreCase mark `true`시 대소 소문자를 구분하지 않는 일치를 사용하여 이름의 일치 항목을 검색합니다.
 * @return 입력 문자열에 해당하는 Enum 상수 또는 함수가 실패하는 경우 기본 Enum 값.
 *
 * 예:
 * ```
 * enum class Color { RED, GREEN, BLUE }
 * val inputColor = "green"
 * val defaultColor = Color.RED
 * val resultColor = safeEnumValueOf(inputColor, defaultColor, ignoreCase = true)
 * // resultColor는 Color.GREEN이 될 것입니다.
 * ```
 */
inline fun <reified T : Enum<T>> safeEnumValueOf(input: String, default: T, ignoreCase: Boolean = false): T {
  return try {
    // With ignoreCase the name is compared to each constant's name regardless of case;
    // "green" matches GREEN.
    if (ignoreCase) enumValues<T>().first { it.name.equals(input, ignoreCase = true) } else enumValueOf<T>(input)
  } catch (e: Exception) {
    // enumValueOf throws for an unknown name, including an empty string, and default is returned
    // instead.
    default
  }
}

/**
 * 문자열로 인해 지정된 Enum 클래스의 해당 Enum 상수를 반환합니다.
 * 입력 문자열이 Enum 상수와 일치하지 않는 경우, null을 반환합니다.
 *
 * @param input Enum 상수의 이름을 나타내는 입력 문자열입니다.
 * @param ignoreCase mark `true`시 대소 소문자를 구분하지 않는 일치를 사용하여 이름의 일치 항목을 검색합니다.
 * @return 입력 문자열에 해당하는 Enum 상수 또는 null, 일치하는 항목이 없는 경우.
 *
 * 예:
 * ```
 * enum class Color { RED, GREEN, BLUE }
 * val inputColor = "green"
 * val resultColor = safeEnumValueOfOrNull<Color>(inputColor, true)
 * // resultColor는 Color.GREEN 또는 null이 될 것입니다.
 * ```
 */
inline fun <reified T : Enum<T>> safeEnumValueOfOrNull(input: String, ignoreCase: Boolean = false): T? {
  return try {
    // Same case rule as safeEnumValueOf. An unknown name yields null.
    if (ignoreCase) enumValues<T>().first { it.name.equals(input, ignoreCase = true) } else enumValueOf<T>(input)
  } catch (e: Exception) {
    null
  }
}

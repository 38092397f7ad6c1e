/*
 * Push error codes, each pairing a numeric value with a message string. The 1200xx codes and the
 * 30000 and 30016 codes form two separate ranges. ParameterInvalid skips 120006 to 120009, and the
 * numbers are not in order from start to end.
 */
package com.callalin.platform.ui.push

enum class NUIPushErrorCode(val value: Int, val message: String) {
    UnKnownError(120000, "Unknown error,"),

    //사용한 API가 현재 버전과 맞지 않음
    UnSupportedVersionError(120001, "Invalid API for this version. check your version."),

    NetworkError(120002, "Network error occurred."),

    InternalParseError(120003, "Internal parsing error."),

    DeviceTokenNotExist(120004, "Passed device token is empty. Check device token."),

    PushSettingNightPushViolation(120005, "Cannot turn on the night push setting when the ad push setting is disabled."),

    ParameterInvalid(120010, "parameter is invalid"),

    NotRegisteredNpsn(30000, "Not registered Npsn"),

    DuplicatedToken(30016, "The Push Token has been duplicated.");
}

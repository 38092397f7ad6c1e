/*
 * Collects compile-time string constants that name HTTP request headers, plus a few fixed header
 * values and one key, so request code shares one spelling for each field; the object holds no
 * state and has no behaviour.
 */
package com.callalin.core_ktx.core.networking.rpcs

/**
 * Each member is a const val, so the compiler inlines its value into every caller, and code
 * compiled against an older value keeps that value until it is rebuilt.
 */
object NXPRequestConstraint {
    const val X_TOY_SERVICE_ID_HEADER_FIELD_NAME = "x-toy-service-id"
    const val CHANNEL_ID_HEADER_FIELD_NAME = "channel_id"
    const val UUID_HEADER_FIELD_NAME = "uuid"
    const val UUID2_HEADER_FIELD_NAME = "uuid2"
    const val CLIENT_TYPE_HEADER_FIELD_NAME = "client-type"
    /**
     * This is the fixed value sent under CLIENT_TYPE_HEADER_FIELD_NAME; the charset and Accept
     * constants follow the same name-then-value pairing.
     */
    const val CLIENT_TYPE_HEADER_FIELD_VALUE = "toy-sdk"
    const val CHARSET_HEADER_FIELD_NAME = "charset"
    const val CHARSET_HEADER_FIELD_VALUE = "utf-8"
    const val AUTH_TOKEN_HEADER_FIELD_NAME = "auth-token"
    const val APP_VERSION_HEADER_FIELD_NAME = "app-ver"
    /**
     * "sdkVer" here and "sdk-ver" in SDK_VERSION2_HEADER_FIELD_NAME are different strings, so a
     * receiver sees them as two separate headers.
     */
    const val SDK_VERSION_HEADER_FIELD_NAME = "sdkVer"
    const val LOCALE_HEADER_FIELD_NAME = "locale"
    const val ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME = "adid"
    const val MODEL_HEADER_FIELD_NAME = "model"
    const val OS_TYPE_HEADER_FIELD_NAME = "os"
    const val MCC_HEADER_FIELD_NAME = "mcc"
    const val MNC_HEADER_FIELD_NAME = "mnc"
    const val CARRIER_NAME_HEADER_FIELD_NAME = "carrierName"
    const val GAID_HEADER_FIELD_NAME = "gaid"
    const val GAID_ENCODING_KEY = "NexonUser"
    const val MARKET_TYPE_HEADER_FIELD_NAME = "mk"
    const val SERVICE_ID_HEADER_FIELD_NAME = "svcID"
    /**
     * HTTP header names match case-insensitively, but the spelling here is exactly what is sent.
     */
    const val ACCEPT_HEADER_FIELD_NAME = "Accept"
    const val APPLICATION_JSON_HEADER_VALUE = "application/json"
    const val GUID_HEADER_FIELD_NAME = "guid"
    const val NPSN_HEADER_FIELD_NAME = "npsn"
    const val GSID_HEADER_FIELD_NAME = "gsid"
    const val DEVICE_COUNTRY_HEADER_FIELD_NAME = "deviceCountry"
    const val WORLD_ID_HEADER_FIELD_NAME = "world_id"
    const val ACCEPT_LANGUAGE_HEADER_FIELD_NAME = "acceptLanguage"
    const val ACCEPT_COUNTRY_HEADER_FIELD_NAME = "acceptCountry"
    const val CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type"
    const val GID_HEADER_FIELD_NAME = "gid"
    const val GCID_HEADER_FIELD_NAME = "gcid"
    const val APP_ID_HEADER_FIELD_NAME = "appId"
    /**
     * Unlike most entries here, this one and the two x-inface ones lack the HEADER_FIELD_NAME
     * suffix, though their values are header-style names.
     */
    const val GAME_SERVER_CODE = "x-game-server-code"
    const val APP_VERSION_CODE_HEADER_FILED_NAME = "appVersionNumber"
    const val SDK_VERSION2_HEADER_FIELD_NAME = "sdk-ver"
    const val INITIAL_COUNTRY_HEADER_FIELD_NAME = "initialCountry"
    const val TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone"
    const val NPPARAMS_HEADER_FIELD_NAME = "npparams"
    const val APP_SET_ID_SCOPE_HEADER_FIELD_NAME = "appset-scope"
    const val APP_SET_ID_HEADER_FIELD_NAME = "appset-id"
    const val NPTOKEN_HEADER_FIELD_NAME = "npToken"
    const val X_INFACE_API_KEY = "x-inface-api-key"
    const val X_INFACE_AUTHORIZATION = "Authorization"
}

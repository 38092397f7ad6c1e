package com.callalin.core_ktx.core

/**
 * Java callers see the getter as getCode(). Codes are not contiguous: 10006, 10011 to 10018 and
 * 10020 to 10023 have no entry.
 */
enum class NXPErrorCode(@get:JvmName("getCode") val code: Int) {
    SUCCESS(0),

    /**
     * Unknown Error Code
     */
    UNKNOWN_ERROR(1004),

    ID_FOR_VENDOR_FAIL_INFO(9201),
    ID_FOR_VENDOR_FAIL_CONTEXT(9202),
    ID_FOR_VENDOR_EXCEPTION(9203),
    ID_FOR_VENDOR_CANCEL(9204),

    /**
     * Parse Error 1
     */
    PARSE_ERR1(10001),

    /**
     * Parse Error 2
     */
    PARSE_ERR2(10002),

    /**
     * Parse Error 3
     */
    PARSE_ERR3(10003),

    /**
     * Network is not reachable
     */
    INVALID_NETWORK(10004),

    /**
     * Invalid arguments
     */
    INVALID_ARGS(10005),

    /**
     * Network Error:Canceled
     */
    NETWORK_CANCELED(10007),

    /**
     * Network Error:Timeout
     */
    NETWORK_TIMEOUT(10008),

    /**
     * Network Error:Unavailable
     */
    NETWORK_UNAVAILABLE(10009),

    /**
     * Network Error:Connection Lost
     */
    NETWORK_CONNECTION_LOST(10010),

    /**
     * Server Error
     */
    TOYSERVER_INTERNAL_SERVER_ERROR(10019),

    NEED_ADDITIONAL_ACTION(10024),

    /**
     * GetAdvertisingId Failed Error
     * */
    GOOGLE_GET_ADVERTISING_FAILED(90618)
}

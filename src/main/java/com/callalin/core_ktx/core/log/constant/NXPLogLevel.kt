/*
 * Five log levels, each holding an ascending integer from 0x01 to 0x05.
 */
package com.callalin.core_ktx.core.log.constant

enum class NXPLogLevel(val value: Int) {
    DEVELOP(0x01),
    VERBOSE(0x02),
    DEBUG(0x03),
    INFO(0x04),
    ERROR(0x05)
}

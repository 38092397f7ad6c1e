/*
 * Four auth method constants; ordinals follow declaration order from zero.
 */
package io.lorralor.sharedmodule.enum_

enum class KmmAppTestAuthMethod {
    USER_CODE,
    NEXON_ID,
    DEVICE_ID,
    USER_ID
}

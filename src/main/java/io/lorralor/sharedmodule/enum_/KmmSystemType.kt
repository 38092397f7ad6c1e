/*
 * Five system type constants; ordinals follow declaration order, APP being zero.
 */
package io.lorralor.sharedmodule.enum_

enum class KmmSystemType {
    APP,
    APP_TEST_PATCHER,
    APP_TEST_SDK,
    TOY_SDK,
    OTHER
}

/*
 * Four SDK type constants, ending with UNDEFINED; ordinals follow declaration order.
 */
package io.lorralor.sharedmodule.enum_

enum class KmmSDKType {
    NATIVE,
    UNITY,
    UNREAL,
    UNDEFINED
}

/*
 * Two platform type constants, with ordinals zero and one.
 */
package io.lorralor.sharedmodule.enum_

enum class KmmPlatformType {
    MTK,
    NEXON
}

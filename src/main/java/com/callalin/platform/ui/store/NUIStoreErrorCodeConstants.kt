/*
 * General store codes: 100050 to 100052 for setup failures, and 100060 for NotSupport.
 */
package com.callalin.platform.ui.store

enum class NUIStoreErrorCodeConstants(val rawValue: Int) {
    InitializeFailed(100050),
    UserSettingFailed(100051),
    LibraryNotFound(100052),
    NotSupport(100060)
}

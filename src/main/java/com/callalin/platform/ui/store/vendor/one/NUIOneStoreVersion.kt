/*
 * Exposes a fixed version string as a compile-time constant.
 */
package com.callalin.platform.ui.store.vendor.one

class NUIOneStoreVersion {
    companion object {
        const val version = "3.0.0"
    }
}

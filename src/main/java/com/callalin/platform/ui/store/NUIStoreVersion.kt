/*
 * Exposes the fixed string "3.0.0" as a compile-time constant, reachable without an instance.
 */
package com.callalin.platform.ui.store

class NUIStoreVersion {
    companion object{
        const val version = "3.0.0"
    }
}

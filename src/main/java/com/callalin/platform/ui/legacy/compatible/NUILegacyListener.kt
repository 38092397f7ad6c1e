package com.callalin.platform.ui.legacy.compatible

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Receives the result of a screen in the SDK's legacy result type.
 */
fun interface NUILegacyListener {
    fun onResult(result: NXToyResult)
}

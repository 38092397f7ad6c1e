/*
 * Callback that receives one NUIWebResponse through onResult.
 */
package com.callalin.platform.ui.web.legacy

interface NUIWebListener {
    fun onResult(result: NUIWebResponse)
}

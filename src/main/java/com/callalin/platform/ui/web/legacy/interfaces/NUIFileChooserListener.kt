/*
 * Single callback that receives a nullable string result.
 */
package com.callalin.platform.ui.web.legacy.interfaces

interface NUIFileChooserListener {

    fun onReceiveResult(result: String?)
}

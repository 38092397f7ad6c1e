/*
 * Callback that receives a scheme and its data string.
 */
package com.callalin.platform.ui.web.interfaces

fun interface NUIWebSchemeActionListener {

    fun actionPerformed(scheme: String, schemeData: String)
}

/*
 * Pairs a scheme string with the listener that handles that scheme's actions.
 */
package com.callalin.platform.ui.web.legacy

import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener

internal class NUISchemeAction(
    val scheme: String,
    var schemeActionListener: NUIWebSchemeActionListener
)

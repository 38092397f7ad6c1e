package com.callalin.platform.ui.web

import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener

/**
 * Pairs a scheme with the listener called when that scheme is requested.
 */
class NUISchemeAction(

    /**
     * 동작할 스킴
     */
    val scheme: String,

    /**
     * 동작할 스킴을 호출받을 경우 콜백
     */
    var schemeActionListener: NUIWebSchemeActionListener
)

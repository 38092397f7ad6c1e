package com.callalin.platform.ui.web.jsinterface

/**
 * An object a web screen adds to its pages' JavaScript under [name]; its @JavascriptInterface
 * methods are what the page calls.
 */
interface NUIWebJavascriptInterface {
    val name: String
}

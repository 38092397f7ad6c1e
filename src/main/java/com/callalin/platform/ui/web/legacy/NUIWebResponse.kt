/*
 * Wraps a Result whose url defaults to an empty string.
 */
package com.callalin.platform.ui.web.legacy

class NUIWebResponse(
    val result: Result,
) {
    data class Result(
        var url: String = "",
    )
}

/*
 * Before/after condition pair with a detected flag, stored in a JSON list.
 */
package com.callalin.platform.ui.push.model

data class NUIActivityDetectionCondition(
    val before: String,
    val after: String,
    var isPreviousActivityDetected : Boolean = false
)

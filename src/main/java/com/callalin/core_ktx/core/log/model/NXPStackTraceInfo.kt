package com.callalin.core_ktx.core.log.model

/**
 * Call site of a log entry: the simple class name, the method and the line number.
 */
data class NXPStackTraceInfo(
    val className: String,
    val methodName: String,
    val lineNumber: String,
)

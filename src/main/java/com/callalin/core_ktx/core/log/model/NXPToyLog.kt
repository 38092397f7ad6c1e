package com.callalin.core_ktx.core.log.model

import com.callalin.core_ktx.core.log.constant.NXPLogLevel

/**
 * One formatted log line with its level, as handed from a logger to its output.
 */
data class NXPToyLog(
    val logLevel: NXPLogLevel,
    val log: String,
)

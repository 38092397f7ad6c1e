package com.callalin.platform.stat

import kr.co.callalin.npaccount.stats.result.NPAnalyticsResult

/**
 * Receives the outcome of an NXPNXLog call.
 */
typealias NXPAnalyticsListener = (NPAnalyticsResult) -> Unit

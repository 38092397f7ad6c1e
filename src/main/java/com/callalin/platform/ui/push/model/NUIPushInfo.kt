package com.callalin.platform.ui.push.model

/**
 * A remote push held back by activity detection: the message, its original data and the detection log, stored
 * as JSON until the alarm or a detected activity shows it.
 */
data class NUIPushInfo(
    val message: NUINotificationMessage,
    val bundleMap: Map<String, String>,
    val activityDetectionLogInfo: NUIActivityDetectionLogInfo
)

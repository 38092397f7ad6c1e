/*
 * Lists log categories with the type strings used as logType, such as NXLog_InternalStage, the
 * NXPInternalStageLog default.
 */
package com.callalin.platform.stat.analytics.log

enum class NXPNXLogType(val logType: String) {
    Initialize("initialize"),
    InternalStage("NXLog_InternalStage"),
    SystemSnapshot("NXLog_SystemSnapshotM"),
    Summary("NXLog_SdkSummary"),
    InputEvent("NXLog_InputEventSequenceM"),
    DeviceSenso("NXLog_DeviceSensor"),
    Exception("NXLog_Exception")
}

package com.callalin.core_ktx.core.log.model

enum class Push : NXPLogCategory {
    PUSH,
    LOCAL_PUSH,
    ACTIVITY_DETECTION_PUSH;

    override val sub = name
}

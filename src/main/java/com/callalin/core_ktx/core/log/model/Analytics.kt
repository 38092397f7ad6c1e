package com.callalin.core_ktx.core.log.model

enum class Analytics : NXPLogCategory {
    EVENT_KEYS;

    override val sub = name
}

package com.callalin.core_ktx.core.log.model

enum class DefaultCategory : NXPLogCategory {
    COMMON,
    NONE;

    override val sub = name
}

package com.callalin.core_ktx.core.log.model

enum class Community : NXPLogCategory {
    COMMUNITY;

    override val sub = name
}

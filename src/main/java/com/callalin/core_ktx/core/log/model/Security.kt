package com.callalin.core_ktx.core.log.model

enum class Security : NXPLogCategory {
    NGSX;

    override val sub = name
}

package com.callalin.core_ktx.core.log.model

enum class Policy : NXPLogCategory {
    TERMS,
    OPEN_API,
    REQUEST_PERMISSION;

    override val sub = name
}

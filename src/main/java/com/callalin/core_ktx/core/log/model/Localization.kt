package com.callalin.core_ktx.core.log.model

enum class Localization : NXPLogCategory {
    COUNTRY;

    override val sub = name
}

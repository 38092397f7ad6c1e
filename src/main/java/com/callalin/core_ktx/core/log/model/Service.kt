package com.callalin.core_ktx.core.log.model

enum class Service : NXPLogCategory {
    GAME_INFO;

    override val sub = name
}

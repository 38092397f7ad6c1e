package com.callalin.core_ktx.core.log.model

enum class Authentication : NXPLogCategory {
    AUTHENTICATION,
    SHOW_ACCOUNT_MENU;

    override val sub = name
}

package com.callalin.core_ktx.core.log.model

enum class Web : NXPLogCategory {
    WEB_VIEW,
    IN_APP_WEB_VIEW;

    override val sub = name
}

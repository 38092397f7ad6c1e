package com.callalin.core_ktx.core.log.model

enum class Store : NXPLogCategory {
    VENDOR,
    RESTORE,
    BILLING,
    DELIVERY,
    SDK,
    STAMP;

    override val sub = name
}

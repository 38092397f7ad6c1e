package com.callalin.platform.ui.store.model

/**
 * enum of iap product payment mode type
 */
enum class NUIPaymentMode {
    PayAsYouGo,
    PayUpFront,
    FreeTrial
}

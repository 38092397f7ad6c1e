/*
 * Samsung store failure codes from 100600 to 100611. The first five names follow the same order as
 * the Google and ONE sets, and the rest are specific to this vendor.
 */
package com.callalin.platform.ui.store

enum class NUISamsungStoreErrorCodeConstants(val rawValue: Int) {
    UnknownError(100600),
    ServiceUnavailable(100601),
    BillingUnavailable(100602),
    ItemUnavailable(100603),
    DeveloperError(100604),
    InitializationError(100605),
    NotSupportCountry(100606),
    NetworkError(100607),
    BlockedSuspiciousTransaction(100608),
    CertificationFailed(100609),
    UnexpectedError(100610),
    DisagreeRuntimePermission(100611),
}

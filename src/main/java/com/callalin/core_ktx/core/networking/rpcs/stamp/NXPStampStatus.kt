/*
 * Maps the integer stamp status codes from the server to named states.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp

enum class NXPStampStatus(val rawValue: Int) {
    Unknown(-1),
    Issued(10),
    Verified(40),
    DeliveryFailed(41),
    Finished(50),
    FinishedDeliveryReject(51),
    PartialRefund(91),
    Refund(92),
    AbuserFinished(97),
    CashRefund(921);

    companion object {
        /**
         * Searches the values linearly. Any code that is not listed, such as 0 or 93, gives
         * Unknown instead of throwing.
         */
        fun convertIntToStatus(rawStatus: Int): NXPStampStatus {
            for (type in values()) {
                if (type.rawValue == rawStatus) {
                    return type
                }
            }
            return Unknown
        }
    }
}

/*
 * Routes store log messages to ToyLog. For the category-based levels, every entry also gets a
 * feature map. The map always contains the current vendor name and internal info from
 * NUIVendorHolder, plus any caller-supplied features. All keys are converted to their raw strings
 * before they are handed on. The dd and v levels pass only the message.
 */
package com.callalin.platform.ui.store

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.NXPLogCategory
import com.callalin.platform.ui.store.vendor.NUIVendorHolder

internal class NUIStoreLog {
    enum class StoreFeatureKey(val rawValue: String) {
        StoreError("storeError"),
        StoreTransaction("storeTransaction"),
        StoreVendorName("storeVendorName"),
        StoreVendorInternalInfo("storeVendorInternalInfo"),
        StoreVendorTransaction("storeVendorTransaction"),
        StoreVendorPurchase("storeVendorPurchase"),
        StoreVendorProduct("storeVendorProduct");

        /**
         * Printing a key yields its raw log name. For example, StoreError prints as storeError.
         */
        override fun toString(): String = rawValue
    }

    companion object {
        /**
         * Caller features come first and the vendor entries are added after them. Because the
         * right-hand map wins in Kotlin's map plus, a caller-supplied StoreVendorName or
         * StoreVendorInternalInfo is replaced by the NUIVendorHolder value. A null or empty map
         * leaves just the two vendor entries.
         */
        private fun extensionFeature(additionalFeature: Map<StoreFeatureKey, String>?): Map<Any, Any> {
            var additionalFeatureLog = mapOf(
                StoreFeatureKey.StoreVendorName to NUIVendorHolder.name,
                StoreFeatureKey.StoreVendorInternalInfo to NUIVendorHolder.internalInfo
            )
            if (additionalFeature?.isNotEmpty() == true) {
                additionalFeatureLog = additionalFeature + additionalFeatureLog
            }
            // The LinkedHashMap keeps the merged order, caller keys then vendor keys. Each enum
            // key is stored as its rawValue string, so StoreVendorName becomes "storeVendorName".
            val nxpCoreRawFeature = LinkedHashMap<Any, Any>(additionalFeatureLog.size)
            additionalFeatureLog.forEach {
                nxpCoreRawFeature[it.key.rawValue] = it.value
            }
            return nxpCoreRawFeature
        }

        fun dd(message: String) {
            ToyLog.dd(message)
        }

        fun v(message: String) {
            ToyLog.v(message)
        }

        fun d(category: NXPLogCategory, message: String, additionalFeature: Map<StoreFeatureKey, String>? = null) {
            ToyLog.d(category, message, extensionFeature(additionalFeature))
        }

        fun i(category: NXPLogCategory, message: String, additionalFeature: Map<StoreFeatureKey, String>? = null) {
            ToyLog.i(category, message, extensionFeature(additionalFeature))
        }

        fun e(category: NXPLogCategory, message: String, additionalFeature: Map<StoreFeatureKey, String>? = null) {
            ToyLog.e(category, message, extensionFeature(additionalFeature))
        }
    }
}

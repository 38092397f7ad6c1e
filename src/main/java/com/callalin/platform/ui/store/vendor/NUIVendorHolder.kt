package com.callalin.platform.ui.store.vendor

import android.app.Activity
import android.content.Context
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.model.NUIVendorType
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase

/**
 * Holds the store vendor of the app. The vendor type comes from the store type in the app
 * configuration (a market code such as "gps", "one", "sgs", or a vendor name). The vendor's
 * library is optional in the host app, so it is looked up by class name: when it is missing, or
 * the store type names no vendor, the type is UNKNOWN and reasonError says why.
 */
internal object NUIVendorHolder {
    class Entry(val type: NUIVendorType, val vendor: NUIVendor, val reasonError: NUIStoreError)

    private class VendorLibrary(val sdkClass: String, val managerClass: String)

    private val libraries = mapOf(
        NUIVendorType.GOOGLE to VendorLibrary(
            "com.android.billingclient.api.BillingClient",
            "com.callalin.platform.ui.store.vendor.google.NUIGoogleStoreVendorManager"
        ),
        NUIVendorType.ONE to VendorLibrary(
            "com.gaa.sdk.iap.PurchaseClient",
            "com.callalin.platform.ui.store.vendor.one.NUIOneStoreVendorManager"
        ),
        NUIVendorType.SAMSUNG to VendorLibrary(
            "com.samsung.android.sdk.iap.lib.helper.IapHelper",
            "com.callalin.platform.ui.store.vendor.samsung.NUISamsungStoreVendorManager"
        ),
    )

    private var entry: Entry? = null

    /**
     * Built on first access and kept until dispose.
     */
    val get: Entry
        @Synchronized get() = entry ?: create().also { entry = it }

    val name: String
        get() = get.vendor.name

    val internalInfo: String
        get() = get.vendor.internalInfo

    @Synchronized
    fun dispose() {
        entry?.vendor?.dispose()
        entry = null
    }

    private fun vendorTypeOf(storeType: String?): NUIVendorType =
        when (storeType?.trim()?.lowercase()) {
            NUIMarketType.Google.rawValue, "google", "googleplay" -> NUIVendorType.GOOGLE
            NUIMarketType.One.rawValue, "onestore" -> NUIVendorType.ONE
            NUIMarketType.Samsung.rawValue, "samsung", "galaxystore" -> NUIVendorType.SAMSUNG
            else -> NUIVendorType.UNKNOWN
        }

    private fun create(): Entry {
        val storeType = NXPApplicationConfigManager.getInstance().storeType
        val type = vendorTypeOf(storeType)
        val library = libraries[type] ?: return unknown(
            NUIStoreErrors.storeUserSettingFailError("Unsupported store type. storeType:$storeType")
        )

        val vendor = try {
            Class.forName(library.sdkClass)
            Class.forName(library.managerClass).getDeclaredConstructor().newInstance() as NUIVendor
        } catch (e: ReflectiveOperationException) {
            return unknown(NUIStoreErrors.storeLibraryNotFoundError("${e.message} (storeType:$storeType)"))
        } catch (e: LinkageError) {
            return unknown(NUIStoreErrors.storeLibraryNotFoundError("${e.message} (storeType:$storeType)"))
        }
        NUIStoreLog.dd("vendor created. type:$type, vendor:${vendor.name}")
        return Entry(type, vendor, NUIStoreErrors.vendorNotInitializedError("Vendor is not initialized yet."))
    }

    private fun unknown(reasonError: NUIStoreError): Entry {
        NUIStoreLog.dd("no store vendor. reason:${reasonError.failureReason}")
        return Entry(NUIVendorType.UNKNOWN, NUIUnavailableVendor(reasonError), reasonError)
    }

    /**
     * Stands for the vendor when there is none: never ready, and every call fails with the reason.
     */
    private class NUIUnavailableVendor(private val reasonError: NUIStoreError) : NUIVendor {
        override val name: String = "Unknown"
        override val countryCode: String = ""
        override val internalInfo: String = "reason:${reasonError.failureReason}"
        override fun isReadyVendor(): Boolean = false
        override fun isNotReadyVendor(): Boolean = true
        override val marketType: String = ""

        override suspend fun initialize(context: Context): Result<Unit> = Result.failure(reasonError)
        override suspend fun checkPurchasableProduct(productId: String): Result<NUIVendorProduct> =
            Result.failure(reasonError)
        override suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>> =
            Result.failure(reasonError)
        override suspend fun purchaseProduct(
            activity: Activity, productId: String, quantity: Int, stampId: String, encryptedUserId: String?
        ): Result<NUIVendorPurchase> = Result.failure(reasonError)
        override suspend fun consumePurchase(consumeToken: String): Result<Unit> = Result.failure(reasonError)
        override suspend fun queryPurchases(): Result<List<NUIVendorPurchase>> = Result.failure(reasonError)
        override fun dispose() {}
    }
}

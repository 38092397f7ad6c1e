/*
 * Holds the process-wide in-app purchase state in a companion object. initializeIAP resets
 * everything, sets up preferences, the package name and the ticket, and reads the vendor holder.
 * The store client is built lazily on first access and then cached. The status properties all read
 * through that client, so their first read can build it. dispose clears both the vendor holder and
 * the client, so the next access starts over.
 */
package com.callalin.platform.ui.store

import android.app.Activity
import android.content.Context
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.store.NXPStorePreference
import com.callalin.core_ktx.store.NXPStoreUUID
import com.callalin.platform.ui.store.model.NUIVendorType
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import java.lang.ref.WeakReference

class NUIStore {
    companion object{
        /**
         * Held weakly so that storing a debug activity here does not keep it from being collected.
         */
        private var _activityForDebug: WeakReference<Activity>? = null
        /**
         * Stays empty until initializeIAP runs; only this object can change it.
         */
        var ticket: String = ""
            private set
        private var _store: NUIStoreClientInterface? = null
        internal var packageName: String = ""
        const val userType: String = "toy"

        /**
         * The vendor holder is disposed first, then the client if it implements Disposable.
         * Clearing _store makes the next store access rebuild the client from the current vendor.
         */
        fun dispose() {
            NUIVendorHolder.dispose()
            (_store as? Disposable)?.dispose()
            _store = null
        }

        var activityForDebug: Activity?
            get() = _activityForDebug?.get()
            set(value) {
                // The previous reference is cleared before the new one is stored; assigning null
                // leaves no reference at all.
                _activityForDebug?.clear()
                _activityForDebug = null
                value?.let {
                    _activityForDebug = WeakReference(it)
                }
            }

        internal val clientId: String
            get() = NXPApplicationConfigManager.getInstance().clientId

        val deliveryVersion: Int
            get() = store.deliveryVersion

        val marketType: String
            get() = store.marketType

        /**
         * Built on first access and cached. GOOGLE, ONE and SAMSUNG get a working client. Any
         * other vendor gets a not-initialized client carrying the holder's reason error, and that
         * client is also cached until dispose. Synchronized: the store's jobs run on worker threads,
         * and two first accesses at once would build two clients.
         */
        val store: NUIStoreClientInterface
            @Synchronized get() = _store ?: run {
                val vendorType = NUIVendorHolder.get.type

                val v = when (vendorType) {
                    NUIVendorType.GOOGLE, NUIVendorType.ONE, NUIVendorType.SAMSUNG -> NUIStoreClientImpl()
                    else -> {
                        // The message joins the description and the reason; for example,
                        // description "X" and reason "Y" give "X (reason:Y)".
                        val nuiError = NUIVendorHolder.get.reasonError
                        NUIStoreNotInitializedImpl(
                            NUIStoreErrors.storeInitializeFailError(
                                "${nuiError.errorDescription} (reason:${nuiError.failureReason})",
                                nuiError
                            )
                        )
                    }
                }

                NUIStoreLog.dd("Store.init(). store:$v, vendor:$vendorType")
                _store = v
                v
            }

        val storeInitialized: Boolean
            get() = store.storeInitialized

        internal val vendorInitialized: Boolean
            get() = store.vendorInitialized

        val vendorType: NUIVendorType
            get() = store.vendorType

        fun initializeIAP(context: Context) {
            // Runs first, so a client or holder built from earlier settings is not reused.
            dispose()
            NXPStorePreference.initialize(context)
            packageName = context.packageName
            // The ticket is the fixed prefix followed by the stored UUID; a UUID "abc" gives
            // "ttc.ne1.abc".
            ticket = "ttc.ne1.${NXPStoreUUID.uuid}"
            // Evaluated only for its side effect; whatever work the holder's getter does happens
            // here, after the preferences are set up.
            NUIVendorHolder.get
            NUIStoreLog.dd("Store.initializeIAP().")
        }
    }
}

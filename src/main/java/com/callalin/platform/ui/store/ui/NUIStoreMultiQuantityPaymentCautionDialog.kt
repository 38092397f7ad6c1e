/*
 * Shows a modal dialog with fixed localized caution text and cancel and purchase buttons, and
 * tells the caller which button closed it. Callers get it from newInstance, register callbacks
 * with the two setters, and then show it. A click on either button runs the matching callback and
 * then dismisses the dialog. A back press counts as a cancel. On a configuration change a fresh
 * view is built and set as the dialog content, while the callbacks and the listener stay in fields
 * and carry over.
 */
package com.callalin.platform.ui.store.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.store.ui.view.NUIStoreMultiQuantityPaymentCautionView
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * Modal Dialog(Multi-Quantity Payment Caution Dialog).
 */
class NUIStoreMultiQuantityPaymentCautionDialog : NUIDialogBase() {
    companion object {
        const val TAG = "NXPStoreMultiQuantityPaymentCautionDialog"

        /**
         * Create an instance of the dialog.
         *
         * @return the dialog
         */
        fun newInstance(activity: Activity): NUIStoreMultiQuantityPaymentCautionDialog {
            // The theme id from getToyDefaultTheme goes into the arguments bundle under
            // "android:theme" before the dialog is returned.
            return NUIStoreMultiQuantityPaymentCautionDialog().apply {
                val arguments = Bundle()
                arguments.putInt("android:theme", getToyDefaultTheme(activity))
                setArguments(arguments)
            }
        }
    }

    /** Caution view. */
    private var cautionView: NUIStoreMultiQuantityPaymentCautionView? = null

    /** Cancel button callback. */
    private var cancelButtonCallback: (() -> Unit)? = null

    /** Purchase button callback. */
    private var purchaseButtonCallback: (() -> Unit)? = null

    /** Swallow OnClick listener. */
    private val onSwallowClickListener: NUIClickListener =
        object : NUIClickListener() {
            // A click on any other id does nothing. Each button runs its callback before dismiss,
            // and dismiss still happens when no callback is set.
            override fun onSwallowClick(v: View) {
                if (v.id == R.id.cancelButton) {
                    cancelButtonCallback?.invoke()
                    dismiss()
                } else if (v.id == R.id.purchaseButton) {
                    purchaseButtonCallback?.invoke()
                    dismiss()
                }
            }
        }

    /**
     * {@inheritDoc}.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Hands off to the private createView with the inflater's context. The container is not
        // used for attaching.
        return createView(inflater.context)
    }

    /**
     * Set the cancel button callback.
     */
    fun setCancelButtonCallback(callback: () -> Unit) {
        cancelButtonCallback = callback
    }

    /**
     * Set the purchase button callback.
     */
    fun setPurchaseButtonCallback(callback: () -> Unit) {
        purchaseButtonCallback = callback
    }

    override fun onBackPressed() {
        // The cancel callback fires before the base class handles back, so leaving by back looks
        // the same to callers as pressing cancel.
        cancelButtonCallback?.invoke()
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val parent = supportLayoutInflater.context
        // The old view is replaced by a new one, and createView points cautionView at that new
        // view.
        dialog.setContentView(createView(parent))
    }

    /**
     * Create view and cache the caution view.
     */
    private fun createView(context: Context): View {
        return NUIStoreMultiQuantityPaymentCautionView(context).apply {
            // The strings come from a context built by NUILocaleManager from the view's
            // applicationContext, not from the context passed in.
            val localizedContext = NUILocaleManager.localizedContext(applicationContext)

            // Set the header description.
            val commonHeaderDescription = localizedContext.getString(R.string.npres_store_multi_quantity_common_header_description)
            val cautionHeaderDescription = localizedContext.getString(R.string.npres_store_multi_quantity_caution_header_description)
            // The header is two strings joined by a newline, with the common line first.
            setHeaderDescription(String.format("%s\n%s", commonHeaderDescription, cautionHeaderDescription))

            // Set the caution description.
            setCautionDescription(localizedContext.getString(R.string.npres_store_multi_quantity_caution_description))

            // Set the footer description.
            setFooterDescription(localizedContext.getString(R.string.npres_store_multi_quantity_caution_footer_description))

            // Set the cancel button text.
            setCancelButtonText(localizedContext.getString(R.string.npres_cancel))

            // Set the purchase button text.
            setPurchaseButtonText(localizedContext.getString(R.string.npres_store_common_purchase))

            // The one shared listener is attached to each view that is built, and onSwallowClick
            // tells the buttons apart by their ids.
            setOnClickListener(onSwallowClickListener)

            // This is overwritten each time the view is rebuilt.
            cautionView = this
        }
    }
}

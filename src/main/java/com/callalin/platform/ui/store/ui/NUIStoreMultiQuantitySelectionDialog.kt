/*
 * Shows a modal dialog where the user picks a quantity, with cancel and purchase buttons. The
 * chosen quantity goes to the purchase callback. Callers create it through newInstance with a
 * maximum quantity, register callbacks, and then show it. The maximum travels in the arguments
 * bundle and is applied to each view that gets built. A click on either button or a back press
 * runs the matching callback and then dismisses the dialog. On a configuration change the view is
 * rebuilt and selectionView points to the new one.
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
import com.callalin.platform.ui.store.ui.view.NUIStoreMultiQuantitySelectionView
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * Modal Dialog(Multi-Quantity Selection Dialog).
 */
class NUIStoreMultiQuantitySelectionDialog : NUIDialogBase() {
    companion object {
        const val TAG = "NXPStoreMultiQuantitySelectionDialog"

        /**
         * Bundle key for the maximum. newInstance writes it and createView reads it.
         */
        private const val KEY_MAX_QUANTITY = "maxQuantity"

        /**
         * Create an instance of the dialog.
         *
         * @param maxQuantity the max quantity (applied only from 1 to 9)
         * @return the dialog
         */
        fun newInstance(
            activity: Activity,
            maxQuantity: Int
        ): NUIStoreMultiQuantitySelectionDialog {
            return NUIStoreMultiQuantitySelectionDialog().apply {
                val arguments = Bundle()
                arguments.putInt("android:theme", getToyDefaultTheme(activity))
                // The value is stored as given. The range check happens later, in createView.
                arguments.putInt(KEY_MAX_QUANTITY, maxQuantity)
                setArguments(arguments)
            }
        }
    }

    /** Selection view. */
    private lateinit var selectionView: NUIStoreMultiQuantitySelectionView

    /** Cancel button callback. */
    private var cancelButtonCallback: (() -> Unit)? = null

    /** Purchase button callback. */
    private var purchaseButtonCallback: ((Int) -> Unit)? = null

    /** Swallow OnClick listener. */
    private val onSwallowClickListener: NUIClickListener =
        object : NUIClickListener() {
            override fun onSwallowClick(v: View) {
                if (v.id == R.id.cancelButton) {
                    cancelButtonCallback?.invoke()
                    dismiss()
                } else if (v.id == R.id.purchaseButton) {
                    // The quantity is read from the current selectionView at click time.
                    // createView sets that field before the view can receive a click.
                    purchaseButtonCallback?.invoke(selectionView.getQuantity())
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
    fun setPurchaseButtonCallback(callback: (Int) -> Unit) {
        purchaseButtonCallback = callback
    }

    override fun onBackPressed() {
        // The cancel callback fires before base back handling, so a back press is reported the
        // same way as pressing cancel.
        cancelButtonCallback?.invoke()
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val parent = supportLayoutInflater.context
        // The rebuilt view is created without the quantity chosen on the old view being passed to
        // it.
        dialog.setContentView(createView(parent))
    }

    /**
     * Create view.
     */
    private fun createView(context: Context): View {
        return NUIStoreMultiQuantitySelectionView(context).apply {
            // The strings come from a context built by NUILocaleManager from the view's
            // applicationContext, not from the context passed in.
            val localizedContext = NUILocaleManager.localizedContext(applicationContext)

            // Set the header description.
            val commonHeaderDescription = localizedContext.getString(R.string.npres_store_multi_quantity_common_header_description)
            val selectionHeaderDescription = localizedContext.getString(R.string.npres_store_multi_quantity_selection_header_description)
            // The header is the common line, a newline, and then the selection-specific line.
            setHeaderDescription(String.format("%s\n%s", commonHeaderDescription, selectionHeaderDescription))

            // Set the quantity label.
            setQuantityLabel(localizedContext.getString(R.string.npres_store_common_quantity_label))

            // Set the cancel button text.
            setCancelButtonText(localizedContext.getString(R.string.npres_cancel))

            // Set the purchase button text.
            setPurchaseButtonText(localizedContext.getString(R.string.npres_store_common_purchase))

            // onSwallowClick tells cancel and purchase apart by their view ids.
            setOnClickListener(onSwallowClickListener)

            // Get the max quantity and set the max quantity.
            val maxQuantity = arguments.getInt(KEY_MAX_QUANTITY)
            // Only values from 1 to 9 are applied. A missing key reads as 0 from Bundle.getInt,
            // and 0 or a value like 12 leaves the view's own default maximum in place.
            if (1 <= maxQuantity && maxQuantity < 10) {
                setMaxQuantity(maxQuantity)
            }

            selectionView = this
        }
    }
}

package com.callalin.platform.ui.store.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.platform.ui.R

/**
 * Content of the multi-quantity payment caution dialog: header, caution and footer texts, and the
 * cancel and purchase buttons. The click listener set on this view goes to both buttons, which
 * the listener tells apart by id.
 */
class NUIStoreMultiQuantityPaymentCautionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val headerDescription: TextView
    private val cautionDescription: TextView
    private val footerDescription: TextView
    private val cancelButton: Button
    private val purchaseButton: Button

    init {
        orientation = VERTICAL
        val padding = (20 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        LayoutInflater.from(context).inflate(R.layout.nui_store_multi_quantity_payment_caution_view, this, true)
        headerDescription = findViewById<TextView>(R.id.headerDescription)!!
        cautionDescription = findViewById<TextView>(R.id.cautionDescription)!!
        footerDescription = findViewById<TextView>(R.id.footerDescription)!!
        cancelButton = findViewById<Button>(R.id.cancelButton)!!
        purchaseButton = findViewById<Button>(R.id.purchaseButton)!!
    }

    fun setHeaderDescription(text: String) {
        headerDescription.text = text
    }

    fun setCautionDescription(text: String) {
        cautionDescription.text = text
    }

    fun setFooterDescription(text: String) {
        footerDescription.text = text
    }

    fun setCancelButtonText(text: String) {
        cancelButton.text = text
    }

    fun setPurchaseButtonText(text: String) {
        purchaseButton.text = text
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        cancelButton.setOnClickListener(listener)
        purchaseButton.setOnClickListener(listener)
    }
}

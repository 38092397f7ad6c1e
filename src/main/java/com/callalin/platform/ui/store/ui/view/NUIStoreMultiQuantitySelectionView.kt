package com.callalin.platform.ui.store.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.callalin.platform.ui.R

/**
 * Content of the multi-quantity selection dialog: a header text, a quantity picker from 1 to the
 * maximum (DEFAULT_MAX_QUANTITY until setMaxQuantity), and the cancel and purchase buttons. The
 * click listener set on this view goes to both buttons, which the listener tells apart by id.
 */
class NUIStoreMultiQuantitySelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    companion object {
        const val DEFAULT_MAX_QUANTITY = 9
    }

    private val headerDescription: TextView
    private val quantityLabel: TextView
    private val quantityPicker: NumberPicker
    private val cancelButton: Button
    private val purchaseButton: Button

    init {
        orientation = VERTICAL
        val padding = (20 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        LayoutInflater.from(context).inflate(R.layout.nui_store_multi_quantity_selection_view, this, true)
        headerDescription = findViewById<TextView>(R.id.headerDescription)!!
        quantityLabel = findViewById<TextView>(R.id.quantityLabel)!!
        quantityPicker = findViewById<NumberPicker>(R.id.quantityPicker)!!
        cancelButton = findViewById<Button>(R.id.cancelButton)!!
        purchaseButton = findViewById<Button>(R.id.purchaseButton)!!
        quantityPicker.minValue = 1
        quantityPicker.maxValue = DEFAULT_MAX_QUANTITY
        quantityPicker.value = 1
        quantityPicker.wrapSelectorWheel = false
    }

    fun setHeaderDescription(text: String) {
        headerDescription.text = text
    }

    fun setQuantityLabel(text: String) {
        quantityLabel.text = text
    }

    fun setCancelButtonText(text: String) {
        cancelButton.text = text
    }

    fun setPurchaseButtonText(text: String) {
        purchaseButton.text = text
    }

    fun setMaxQuantity(maxQuantity: Int) {
        quantityPicker.maxValue = maxOf(maxQuantity, 1)
    }

    fun getQuantity(): Int = quantityPicker.value

    override fun setOnClickListener(listener: View.OnClickListener?) {
        cancelButton.setOnClickListener(listener)
        purchaseButton.setOnClickListener(listener)
    }
}

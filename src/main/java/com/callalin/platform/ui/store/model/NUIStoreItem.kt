package com.callalin.platform.ui.store.model

/**
 * Class for taking information about the specific item.
 */
data class NUIStoreItem(
    /**
     * Item code
     */
    val itemCode: String,

    /**
     * Whether or not the item is purchasable
     */
    val isPurchasable: Boolean = false
)

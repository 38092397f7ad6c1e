/*
 * Product ids and store system type for a products query, created only through Builder.
 */
package com.callalin.platform.ui.store.model

data class NUIProductsParams private constructor(
    val productIds: List<String>,
    var systemType: NUIStoreSystemType
) {
    class Builder(private val productIds: List<String>, private var systemType: NUIStoreSystemType?) {
        /**
         * A null system type becomes Universal.
         */
        fun build() = NUIProductsParams(
            productIds,
            systemType ?: NUIStoreSystemType.Universal
        )
    }
}

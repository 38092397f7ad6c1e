/*
 * Builds the open API policy recipe, using nx_open_api_button_name as its label, or an empty
 * string when absent.
 */
package com.callalin.platform.ui.plate.model

internal object NexonOpenApiFactory {
    fun create(title: String, meta: Map<String, Any?>, code: String): NUIRecipe.NexonOpenAPIPolicy {
        val data = meta["nx_open_api_button_name"]?.toString()
        return NUIRecipe.NexonOpenAPIPolicy(title, data ?: "", code)
    }
}

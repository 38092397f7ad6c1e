/*
 * Turns meta into a URL recipe: parseUrlData builds the full URL and an icon, and create picks the
 * recipe class by matching type against the URL constants.
 */
package com.callalin.platform.ui.plate.model

internal object UrlRecipeFactory {

    private fun parseUrlData(meta: Map<String, Any?>): Pair<String, NUIRecipe.UrlIconType> {
        val baseUrl = meta["url"]?.toString() ?: ""
        val query = meta["url_query"]?.toString() ?: ""

        // Join base URL and query with exactly one '?'
        val fullUrl = when {
            // An empty base yields "" even with a query; otherwise "/help?" plus url_query "?id=7"
            // yields "/help?id=7", with one '?' stripped per side.
            baseUrl.isEmpty() -> ""
            query.isEmpty() -> baseUrl
            else -> baseUrl.removeSuffix("?") + "?" + query.removePrefix("?")
        }

        // STANDARD, any unknown value and a missing icon_type all map to LINK.
        val iconType = when (meta["icon_type"]?.toString()) {
            "GAME_GUIDE" -> NUIRecipe.UrlIconType.GUIDE
            "REPORT_ERROR" -> NUIRecipe.UrlIconType.ERROR_REPORT
            "COMPANY_INTRODUCTION" -> NUIRecipe.UrlIconType.COMPANY
            "BALANCE" -> NUIRecipe.UrlIconType.BALANCE
            "PAYMENT_INFORMATION" -> NUIRecipe.UrlIconType.PAYMENT
            "SUGGESTION" -> NUIRecipe.UrlIconType.SUGGESTION
            "STANDARD" -> NUIRecipe.UrlIconType.LINK
            else -> NUIRecipe.UrlIconType.LINK
        }

        return fullUrl to iconType
    }

    fun create(type: String, title: String, meta: Map<String, Any?>, code: String): NUIRecipe {
        val (url, iconType) = parseUrlData(meta)
        // Any other type returns NotImplemented carrying the raw type; the URL is still parsed
        // beforehand.
        return when (type) {
            NUIRecipeConstants.URL.type -> NUIRecipe.Url(title, url, iconType, code)
            NUIRecipeConstants.URL_EXTERNAL.type -> NUIRecipe.UrlExternal(title, url, iconType, code)
            NUIRecipeConstants.URL_BYPASS_AUTH.type -> NUIRecipe.UrlBypass(title, url, iconType, code)
            else -> NUIRecipe.NotImplemented(title, type)
        }
    }
}

/*
 * Looks up Android string resources by name at run time. Both lookups fall back to returning the
 * key itself when the context is null, is not an Android Context, or has no string of that name in
 * its package. Callers therefore always get a non-null string.
 */
package app.upload

import android.content.Context

object StringResources {
    fun getString2(
        context: Any?,
        strId: String,
    ): String =
        context?.let {
            if (context is Context) {
                // getIdentifier returns 0 when the package has no string resource with this name,
                // which selects the fallback below.
                val stringId = context.resources.getIdentifier(strId, "string", context.packageName)

                if (stringId == 0) {
                    strId
                } else {
                    context.getString(stringId)
                }
            } else {
                null
            }
        } ?: strId

    fun okText(context: Any?): String = getString2(context, "common_text_ok")

    fun cancelText(context: Any?): String = getString2(context, "common_text_cancel")

    fun getFormattedString(
        context: Any?,
        strId: String,
        formatArgs: List<Any>,
    ): String =
        context?.let {
            if (context is Context) {
                val stringId = context.resources.getIdentifier(strId, "string", context.packageName)

                if (stringId == 0) {
                    strId
                } else {
                    // formatArgs is spread as varargs into the format call. The fallback path
                    // returns the key unformatted.
                    context.resources.getString(stringId, *formatArgs.toTypedArray())
                }
            } else {
                null
            }
        } ?: strId
}

package io.lorralor.sharedmodule.utils

import android.content.Context

// Looks up string resources by name; falls back to the id itself when no Context or resource is found
object KmmStrings {
    fun cancel(context: Any?): String {
        return get(context, "common_text_cancel")
    }

    fun ok(context: Any?): String {
        return get(context, "common_text_ok")
    }

    /**
     * Returns strId unchanged when context is not a Context or no string resource with that name
     * exists, so a missing key shows as its id.
     */
    fun get(context: Any?, strId: String): String {
        val activity = context as? Context ?: return strId
        val identifier = activity.resources.getIdentifier(strId, "string", activity.packageName)
        return if (identifier == 0) strId else activity.getString(identifier)
    }

    fun format(context: Any?, strId: String, formatArgs: List<Any>): String {
        val activity = context as? Context ?: return strId
        val identifier = activity.resources.getIdentifier(strId, "string", activity.packageName)
        // The fallback id is returned without formatArgs applied.
        return if (identifier == 0) strId else
            activity.resources.getString(identifier, *formatArgs.toTypedArray())
    }
}

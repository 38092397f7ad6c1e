package com.callalin.platform.ui.push.model

/**
 * How a push is laid out; the payload's "contentType" names it by number (the same number the push log sends as
 * contenttype).
 */
data class NUINotificationStyleInfo(val styleType: StyleType = StyleType.Normal) {

    enum class StyleType(val type: Int) {
        Normal(0), Image(1), Video(2), Banner(3), GIF(4);

        companion object {
            /** An unknown or missing number is Normal. */
            fun from(type: String?): StyleType = values().firstOrNull { it.type.toString() == type } ?: Normal
        }
    }
}

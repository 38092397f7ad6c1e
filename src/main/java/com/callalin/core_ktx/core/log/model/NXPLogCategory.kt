package com.callalin.core_ktx.core.log.model

/**
 * Category of a log entry: [major] is the category family (the enum's name by default), [sub] the
 * entry within it.
 */
interface NXPLogCategory {
    val major: String
        get() = javaClass.simpleName
    val sub: String
}

package com.callalin.platform.ui.store

/**
 * Something that holds resources (a vendor connection, callbacks) until its owner releases them.
 */
internal interface Disposable {
    fun dispose()
}

package io.lorralor.sdk.sectionsurvey.custom

/**
 * Whether the soft keyboard is open on the survey screen: the screen reports each change (it
 * measures its window), and the items' text fields listen for it.
 */
object MTKKeyboardAppearance {
    private val listeners = ArrayList<(Boolean) -> Unit>()
    private var visible = false

    fun addListener(listener: (Boolean) -> Unit) {
        listeners.add(listener)
    }

    /** Only a change reaches the listeners. */
    fun setKeyboardVisible(isVisible: Boolean) {
        if (visible == isVisible) return
        visible = isVisible
        listeners.toList().forEach { it(isVisible) }
    }

    /** The screen is gone: its items' listeners go with it. */
    fun clear() {
        listeners.clear()
        visible = false
    }
}

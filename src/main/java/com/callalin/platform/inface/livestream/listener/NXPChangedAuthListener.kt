package com.callalin.platform.inface.livestream.listener

/**
 * Told when the native module's auth state changes; hasAuth is 1 with auth and 0 without.
 */
fun interface NXPChangedAuthListener {
    fun onChanged(hasAuth: Int)
}

/*
 * Pairs a stored item with the epoch-millisecond time it was added.
 */
package io.lorralor.sharedmodule.screenShotStore

data class AlwaysOnData<T>(val data:T, val ts:Long)

/*
 * Holds one immutable integer, useIM; data-class equality, hashing and copy all depend on that
 * value alone.
 */
package kr.co.callalin.npaccount.auth.result.internal.model

data class NXPLivestreamUsage(
    val useIM: Int
) {
}

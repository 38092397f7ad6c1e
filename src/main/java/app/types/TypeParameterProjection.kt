/*
 * Holds an e0 with in and out E_2 values and hands both to e.a.b.
 */
package app.types

import E1.e0
import u2.E_2
import v2.e

private  class TypeParameterProjection(val typeParameter: e0, val inProjection: E_2, val outProjection: E_2) {
    fun areProjectionsEqual() = e.a.b(inProjection, outProjection)
}

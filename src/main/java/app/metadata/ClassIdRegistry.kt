/*
 * Keeps six ids, each mapped through b_2.m, in a LinkedHashSet so iteration keeps listing order,
 * and holds a seventh id apart from that set.
 */
package app.metadata

import E1.Z
import N1.A_2
import N1.B_2
import W1.t_2
import d2.b_2

object ClassIdRegistry {
    val classIds: Set<b_2> = listOf(B_2.a, B_2.l, B_2.m, B_2.d, B_2.f, B_2.i)
        .mapTo(LinkedHashSet()) { b_2.m(it) }

    val topLevelId: b_2 = b_2.m(B_2.j)

    /**
     * Becomes true if any id that klass.b hands to the visitor's c equals A_2.a.a().
     */
    fun hasAnnotation(klass: t_2): Boolean {
        var result = false
        klass.b(object : t_2.c_2 {
            override fun a() {}
            override fun c(classId: b_2, source: Z): t_2.a_2? {
                if (classId == A_2.a.a()) result = true
                return null
            }
        }, null)
        return result
    }
}

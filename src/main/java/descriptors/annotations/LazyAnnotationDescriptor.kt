/*
 * Overrides allValueArguments with a one-entry map from c_2.b() to a u_2 that holds a fixed
 * deprecation text, served through the delegate that c.e().f returns.
 */
package descriptors.annotations

import O1.b_2
import O1.c_2
import Q1.g_2
import U1.a_2
import i2.u_2

class LazyAnnotationDescriptor(annotation: a_2?,
                               c: g_2
) : b_2(c, annotation, B1.j_2.a_2.y) {

    override val allValueArguments by c.e().f {
        mapOf(c_2.b() to u_2("Deprecated in Java"))
    }
}

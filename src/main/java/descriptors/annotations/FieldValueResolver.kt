/*
 * Declares one call that turns an n_2 field and a T_2 descriptor into an optional g_2 value, and
 * NoOpValueResolver returns null for every input.
 */
package descriptors.annotations

import E1.T_2
import U1.n_2
import i2.g_2

public interface FieldValueResolver {
    public fun resolveValue(field: n_2, descriptor: T_2): g_2<*>?

    public object NoOpValueResolver : FieldValueResolver {
        override fun resolveValue(field: n_2, descriptor: T_2): g_2<*>? {
            return null
        }
    }
}

/*
 * Gives subclasses a reflective way to attach a suppressed exception to a throwable, plus a
 * default random source, and both can be overridden. Throwable's methods are looked up once, when
 * the nested object is first used; if addSuppressed(Throwable) is not found, addSuppressed does
 * nothing.
 */
package suppression

import random.DefaultRandomSource
import random.RandomSource
import java.lang.reflect.Method

abstract class ThrowableSuppressor {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressionMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun defaultRandomSource(): RandomSource {
        return DefaultRandomSource()
    }

    // Throwable's suppression methods looked up by reflection; null when not present.
    private object SuppressionMethods {
        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            // Matches only the overload that takes a single Throwable.
            addSuppressedMethod = methods.firstOrNull { m ->
                m.name == "addSuppressed" &&
                    m.parameterTypes.singleOrNull() == Throwable::class.java
            }
            getSuppressedMethod = methods.firstOrNull { m -> m.name == "getSuppressed" }
        }
    }
}

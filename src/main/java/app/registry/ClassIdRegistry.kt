/*
 * Hands out integer ids per class, keyed by qualified name, from a shared counter that starts at
 * 0. Subclasses decide how the map stores a new id.
 */
package app.registry

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.reflect.KClass

abstract class ClassIdRegistry {

    private val ids = ConcurrentHashMap<String, Int>()
    private val counter = AtomicInteger(0)

    fun idOf(kClass: KClass<*>) = ClassId(
        idFor(kClass)
    )

    fun assignId(
        keyQualifiedName: String,
    ) = ids.computeIdIfAbsent(
        keyQualifiedName,
        compute = {
            counter.getAndIncrement()
        }
    )

    fun idFor(
        kClass: KClass<*>,
    ): Int {

        // Local and anonymous classes have no qualified name, so this throws for them.
        val qn = kClass.qualifiedName!!

        return assignId(qn)

    }

/**
 * Gives subclasses a live view of the assigned ids.
 */
protected fun values() = ids.values

    // Returns the id stored for the key, computing and storing a new one if absent.
    abstract fun ConcurrentHashMap<String, Int>.computeIdIfAbsent(
        key: String,
        compute: (String) -> Int,
    ): Int

}

package screenshot

import d1.h_2

/**
 * Keeps the newest capacity items; with capacity 3, a fourth add evicts the first.
 */
class BoundedBuffer<T : Any?> (private val capacity: Int, private val onRemove: (T) -> (Unit)) {

    private val items = h_2<T>(capacity)

    fun add(item: T){
        // Once full, the oldest item is evicted and handed to the callback
        if (items.size == capacity) {
            val removed = items.removeFirst()
            onRemove(removed)
        }
        items.addLast(item)
    }
}

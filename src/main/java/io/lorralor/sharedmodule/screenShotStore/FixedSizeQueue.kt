/*
 * Bounded first-in, first-out queue that evicts its oldest element into onRemove when an add finds
 * it full.
 */
package io.lorralor.sharedmodule.screenShotStore

class FixedSizeQueue<T>(private val capacity: Int, private val onRemove: (T) -> Unit) {
    private val queue: ArrayDeque<T> = ArrayDeque(capacity)

    fun add(data: T) {
        // For example, capacity 3 holding a, b, c: adding d removes a and calls onRemove, leaving
        // b, c, d.
        if (queue.size == capacity) {
            val removed = queue.removeFirst()
            onRemove(removed)
        }
        queue.addLast(data)
    }

    fun clear() {
        queue.clear()
    }

    fun getList(): List<T> {
        return queue.toList()
    }
}

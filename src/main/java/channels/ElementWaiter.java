/*
 * Wraps a W0_2 waiter, which toString prints as WaiterEB(...).
 */
package channels;

import kotlinx.coroutines.W0_2;

final class ElementWaiter {
    public final W0_2 waiter;

    public ElementWaiter(W0_2 waiter) {
        this.waiter = waiter;
    }

    public String toString() {
        return "WaiterEB(" + this.waiter + ')';
    }
}

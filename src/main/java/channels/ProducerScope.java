/*
 * Combines I_2 with SendChannel; ProducerCoroutine implements it.
 */
package channels;

import kotlinx.coroutines.I_2;

public interface ProducerScope extends I_2, SendChannel {
}

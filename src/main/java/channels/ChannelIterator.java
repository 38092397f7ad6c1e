/*
 * Iterates a channel: hasNext takes a continuation, and next returns the element.
 */
package channels;

import kotlin.coroutines.Continuation;

public interface ChannelIterator {
    Object next();

    Object hasNext(Continuation continuation);
}

/*
 * A coroutine that is also a Channel, forwarding channel operations to a wrapped delegate while
 * keeping cancellation tied to itself. cancel converts its argument and routes it through I, which
 * cancels the delegate before calling G.
 */
package channels;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.A0_2;
import kotlinx.coroutines.JobCancellationException;
import kotlinx.coroutines.a_2;

import g1.f_2;

public abstract class DelegatingChannelCoroutine extends a_2 implements Channel {

    /**
     * Every SendChannel and ReceiveChannel method except cancel is forwarded to this channel
     * unchanged.
     */
    private final Channel delegate;

    public DelegatingChannelCoroutine(f_2 parentContext, Channel channel, boolean initParentJob, boolean active) {
        super(parentContext, initParentJob, active);
        this.delegate = channel;
    }

    @Override
    public void I(Throwable cause) {
        // The delegate is cancelled with the converted exception before G runs with that same
        // exception.
        CancellationException exception = A0_2.z0(this, cause, null, 1, null);
        this.delegate.cancel(exception);
        G(exception);
    }

    protected final Channel getDelegate() {
        return this.delegate;
    }

    @Override
    public final void cancel(CancellationException cancellationException) {
        // Skips cancellation when isCancelled already reports true.
        if (isCancelled()) {
            return;
        }
        // A null argument is replaced by a JobCancellationException built from A0_2.z(this) and
        // this job.
        I(cancellationException == null ? new JobCancellationException(A0_2.z(this), null, this) : cancellationException);
    }

    @Override
    public void invokeOnClose(Function1 function1) {
        this.delegate.invokeOnClose(function1);
    }

    @Override
    public ChannelIterator iterator() {
        return this.delegate.iterator();
    }

    @Override
    public Object trySend(Object element) {
        return this.delegate.trySend(element);
    }

    @Override
    public Object n(Continuation continuation) {
        return this.delegate.n(continuation);
    }

    @Override
    public boolean close(Throwable cause) {
        return this.delegate.close(cause);
    }

    @Override
    public Object send(Object element, Continuation continuation) {
        return this.delegate.send(element, continuation);
    }

    @Override
    public boolean isClosedForSend() {
        return this.delegate.isClosedForSend();
    }
}

package app.channel;

import java.util.concurrent.CancellationException;

import coroutine.ExecutionContext;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.A0_2;
import kotlinx.coroutines.JobCancellationException;

public abstract class DelegatingChannel extends kotlinx.coroutines.a_2 implements Pipe {

    /**
     * Assigned once in the constructor; subclasses reach it through getDelegate.
     */
    private final Pipe delegate;

    public DelegatingChannel(ExecutionContext context, Pipe delegate, boolean initialElement, boolean stateLessElement) {
        super(context, initialElement, stateLessElement);
        this.delegate = delegate;
    }

    protected final Pipe getDelegate() {
        return delegate;
    }

    @Override
    public void registerHandler(Function1 handler) {
        delegate.registerHandler(handler);
    }

    @Override
    public ElementIterator iterator() {
        return delegate.iterator();
    }

    @Override
    public Object offer(Object element) {
        return delegate.offer(element);
    }

    @Override
    public Object receive(Continuation receive) throws Throwable {
        return delegate.receive(receive);
    }

    @Override
    public boolean close(Throwable cause) {
        return delegate.close(cause);
    }

    @Override
    public Object send(Object element, Continuation send) {
        return delegate.send(element, send);
    }

    @Override
    public boolean isClosed() {
        return delegate.isClosed();
    }

    /**
     * Final, and does nothing once isCancelled reports true. A null cause is replaced by a
     * JobCancellationException whose message comes from A0_2.z(this) and whose job is this
     * channel.
     */
    @Override
    public final void cancel(CancellationException cause) {
        if (isCancelled()) return;
        I(cause == null ? new JobCancellationException(A0_2.z(this), null, this) : cause);
    }

    @Override
    public void I(Throwable cause) {
        // The converted exception goes to the delegate first and then to G, so both see the same
        // cancellation object.
        CancellationException c = A0_2.z0(this, cause, null, 1, null);
        delegate.cancel(c);
        G(c);
    }

}

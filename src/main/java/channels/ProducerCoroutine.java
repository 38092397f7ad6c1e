/*
 * The coroutine behind ProducerScope, closing its delegate channel when it finishes.
 */
package channels;

import c1.w_2;

import kotlinx.coroutines.H_2;

import g1.f_2;

final class ProducerCoroutine extends DelegatingChannelCoroutine implements ProducerScope {
    /**
     * Normal completion closes the delegate with no cause, via close$default with mask 1.
     */
    protected void onCompleted(w_2 value) {
        SendChannel.SendChannelDefaults.close$default(getDelegate(), null, 1, null);
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }

    public ProducerCoroutine(f_2 parentContext, Channel channel) {
        super(parentContext, channel, true, true);
    }

    @Override
    protected void H0(Throwable cause, boolean handled) {
        // If close fails and the cause is unhandled, the context and cause go to H_2.a.
        if (!getDelegate().close(cause) && !handled) {
            H_2.a(getContext(), cause);
        }
    }

    @Override
    public void I0(Object value) {
        onCompleted((w_2) value);
    }
}

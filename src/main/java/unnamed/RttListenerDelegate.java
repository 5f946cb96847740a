/*
 * Wraps an RTT listener and forwards observations and the executor to it. Equality and hashing
 * also come from the wrapped listener, so two wrappers around the same listener compare equal.
 */
package unnamed;

import java.util.concurrent.Executor;

import org.chromium.net.NetworkQualityRttListener;

public final class RttListenerDelegate extends NetworkQualityRttListener
{
    public final NetworkQualityRttListener delegate;
    
    public RttListenerDelegate(final NetworkQualityRttListener delegate) {
        // The superclass receives the delegate's executor once, at construction; getExecutor reads
        // it from the delegate again on every call.
        super(delegate.getExecutor());
        this.delegate = delegate;
    }
    
    @Override
    public final boolean equals(final Object o) {
        return o != null && o instanceof RttListenerDelegate && this.delegate.equals(((RttListenerDelegate)o).delegate);
    }
    
    @Override
    public final Executor getExecutor() {
        return this.delegate.getExecutor();
    }
    
    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }
    
    @Override
    public final void onRttObservation(final int n, final long n2, final int n3) {
        this.delegate.onRttObservation(n, n2, n3);
    }
}

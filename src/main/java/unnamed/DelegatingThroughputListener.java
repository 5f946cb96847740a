/*
 * Forwards each throughput observation to a wrapped listener and reports that listener's executor.
 * As a result, callbacks run wherever the delegate's would.
 */
package unnamed;

import java.util.concurrent.Executor;

import org.chromium.net.NetworkQualityThroughputListener;

/**
 * Delegates from one {@link NetworkQualityThroughputListener} to another.
 */
public final class DelegatingThroughputListener extends NetworkQualityThroughputListener {
  public final NetworkQualityThroughputListener delegate;

  public DelegatingThroughputListener(NetworkQualityThroughputListener delegate) {
    // The delegate's executor goes to the superclass constructor, so the delegate must be
    // non-null.
    super(delegate.getExecutor());
    this.delegate = delegate;
  }

  @Override
  public final void onThroughputObservation(
      int throughput_kbps, long when_ms, int source) {
    delegate.onThroughputObservation(throughput_kbps, when_ms, source);
  }

  @Override
  public final Executor getExecutor() {
    return delegate.getExecutor();
  }

  @Override
  public final boolean equals(Object o) {
    // Two wrappers are equal when their delegates are equal, which matches hashCode below.
    if (o == null || !(o instanceof DelegatingThroughputListener)) {
      return false;
    }

    DelegatingThroughputListener other =
        (DelegatingThroughputListener) o;
    return delegate.equals(other.delegate);
  }

  @Override
  public final int hashCode() {
    return delegate.hashCode();
  }
}

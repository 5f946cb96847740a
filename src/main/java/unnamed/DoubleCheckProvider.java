/*
 * Wraps a Provider so its value is computed at most once and then cached, using double-checked
 * locking on volatile fields. wrapScoped never wraps twice, and get drops the delegate after the
 * first result.
 */
package unnamed;

import javax.inject.Provider;

public final class DoubleCheckProvider implements Provider {
    /**
     * Sentinel for "no value yet", compared by identity, so a null result from the delegate is
     * cached like any other.
     */
    public static final Object UNINITIALIZED = new Object();
    public volatile Provider delegate;
    public volatile Object value;

    public static Provider wrapScoped(Provider provider) {
        if (provider instanceof DoubleCheckProvider) {
            return provider;
        }
        DoubleCheckProvider doubleCheck = new DoubleCheckProvider();
        doubleCheck.value = UNINITIALIZED;
        doubleCheck.delegate = provider;
        return doubleCheck;
    }

    @Override
    public final Object get() {
        Object result = this.value;
        Object uninitialized = UNINITIALIZED;
        // The unlocked read returns quickly once a value is cached, and the second check under the
        // lock keeps two threads from both calling the delegate. If the delegate re-enters get and
        // stores a different value, IllegalStateException is thrown.
        if (result == uninitialized) {
            synchronized (this) {
                result = this.value;
                if (result == uninitialized) {
                    result = this.delegate.get();
                    Object current = this.value;
                    if (current != uninitialized && current != result) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Scoped provider was invoked recursively returning different results: ");
                        sb.append(current);
                        sb.append(" & ");
                        sb.append(result);
                        sb.append(". This is likely due to a circular dependency.");
                        throw new IllegalStateException(sb.toString());
                    }
                    this.value = result;
                    this.delegate = null;
                }
            }
        }
        return result;
    }
}

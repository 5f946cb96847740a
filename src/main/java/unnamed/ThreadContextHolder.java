// The ThreadContext of the running thread, installed by CachedPredicate while its delegate tests.
package unnamed;

public final class ThreadContextHolder {
    public static final ThreadLocal current = new ThreadLocal();

    private ThreadContextHolder() {
    }
}

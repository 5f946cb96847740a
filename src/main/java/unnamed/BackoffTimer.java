/*
 * Computes the wall-clock time of the next retry using exponential backoff, with the initial and
 * maximum delays read from ConfigFlags. The constructor sets attemptCount to 1 and stores the
 * first such time in nextTimeMillis.
 */
package unnamed;

public final class BackoffTimer {
    public final ServiceHost clock;
    public int attemptCount;
    public long nextTimeMillis;

    public BackoffTimer(ServiceHost host) {
        this.clock = host;
        attemptCount = 1;
        this.nextTimeMillis = computeNextTime();
    }

    public final long computeNextTime() {
        ServiceHost host = this.clock;
        Objects2.checkNotNull(host);
        long backoffDurationMs = (Long) ConfigFlags.backoffInitial.get(null);
        long maxBackoffDurationMs = (Long) ConfigFlags.backoffMax.get(null);
        // Doubles the delay once for each attempt after the first and caps it at the maximum. A
        // negative value means the doubling overflowed, so it is capped as well. E.g. initial
        // 1000, max 8000 and attemptCount 3 give 4000.
        for (int i = 1; i < this.attemptCount; i++) {
            backoffDurationMs *= 2;
            if (backoffDurationMs >= maxBackoffDurationMs || backoffDurationMs < 0) {
                backoffDurationMs = maxBackoffDurationMs;
                break;
            }
        }
        host.getClock().getClass();
        long currentTimeMillis = System.currentTimeMillis();
        return currentTimeMillis + Math.min(backoffDurationMs, maxBackoffDurationMs);
    }
}

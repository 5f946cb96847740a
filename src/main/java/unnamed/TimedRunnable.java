/*
 * Abstract Runnable that carries a timeout value and a repeat flag, both set at construction and
 * left public and mutable.
 */
package unnamed;

public abstract class TimedRunnable implements Runnable {
    public long timeoutMillis;
    public boolean repeat;

    public TimedRunnable(long timeout, boolean shouldRepeat) {
        this.timeoutMillis = timeout;
        this.repeat = shouldRepeat;
    }
}

/*
 * Times one traced span with SystemClock.uptimeMillis and reports its name, duration and any
 * recorded error on the first stop call only. The second constructor sets up that use: an unset
 * AtomicBoolean finished flag, start and end times of -1, and no error. Once finished,
 * setThrowable, start and any further stop only log "Finished trace." The first constructor
 * assigns its arguments straight to the same fields.
 */
package unnamed;

import android.os.SystemClock;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import dramerex.TraceReporter;
import dramerex.TraceSpan;

public final class TraceTimer {
    public final Serializable finished;
    public final Object listener;
    public final Object callback;
    public final Object clock;
    public long endTime;
    public long startTime;
    public Serializable throwable;

    public TraceTimer(TraceSource listener, long startTime, long endTime, byte[] callback, byte[] clock, byte[] finished, byte[] throwable) {
        super();
        this.listener = listener;
        this.startTime = startTime;
        this.endTime = endTime;
        this.callback = callback;
        this.clock = clock;
        this.finished = finished;
        this.throwable = throwable;
    }

    public TraceTimer(TraceSpan listener, TimeSource clock, TraceReporter callback) {
        super();
        this.finished = new AtomicBoolean(false);
        this.startTime = -1L;
        this.endTime = -1L;
        this.throwable = null;
        this.listener = listener;
        this.callback = callback;
        this.clock = clock;
    }

    public final void setThrowable(Throwable throwable) {
        // Each call before stop replaces the stored error, so only the latest one is reported.
        if(!((AtomicBoolean)this.finished).get()) {
            this.throwable = throwable;
            return;
        }

        Log2.log("Finished trace.");
    }

    public final void start() {
        if(!((AtomicBoolean)this.finished).get()) {
            ((TimeSource)this.clock).getClass();
            // The TimeSource is only null-checked. The time comes from SystemClock.uptimeMillis,
            // which does not advance during deep sleep.
            this.startTime = SystemClock.uptimeMillis();
            return;
        }

        Log2.log("Finished trace.");
    }

    /**
     * Завершает трассировку один раз и передает длительность и ошибку получателю.
     */
    public final void stop() {
        AtomicBoolean finished = (AtomicBoolean)this.finished;
        // getAndSet flips the flag and reads its old value in one step, so even concurrent stop
        // calls report at most once.
        if(!finished.getAndSet(true)) {
            ((TimeSource)this.clock).getClass();
            // With start at 1000 and stop at 1250, the reported duration is 250. If start was
            // never called, startTime is still -1 and -1 is reported instead.
            this.endTime = SystemClock.uptimeMillis();
            ((TraceReporter)this.callback).report(((TraceSpan)this.listener).name, (this.startTime != -1L ? this.endTime - this.startTime : -1L), (Throwable)this.throwable, null);
            return;
        }

        Log2.log("Finished trace.");
    }
}

package unnamed;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Stops work that its caller cancelled: the static calls throw CancellationException (report and
 * log only log, for callers that return instead). An instance answers whether a flag was set.
 */
public final class Cancellation implements BooleanSupplier {
    public final AtomicBoolean cancelled;
    public final byte kind;

    public Cancellation(AtomicBoolean cancelled, byte kind) {
        this.cancelled = cancelled;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        return cancelled.get();
    }

    public static void raise(String message) {
        throw new CancellationException(message);
    }

    public static void cancel(String message) {
        raise(message);
    }

    public static void throwCancelled(String message) {
        raise(message);
    }

    public static void throwInterrupted(String message) {
        raise(message);
    }

    public static void interrupted(String message) {
        raise(message);
    }

    public static void abort(String message) {
        raise(message);
    }

    public static void report(String message) {
        Log.i(ErrorLogger.TAG, message);
    }

    public static void log(String message) {
        Log.i(ErrorLogger.TAG, message);
    }
}

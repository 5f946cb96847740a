package unnamed;

import java.util.function.BooleanSupplier;

/** Tells background PDF work to stop: when the caller cancelled or the thread was interrupted. */
public final class CancelCheck implements BooleanSupplier {
    public final BooleanSupplier cancelled;
    public final byte kind;

    public CancelCheck(BooleanSupplier cancelled, byte kind) {
        this.cancelled = cancelled;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        return Thread.currentThread().isInterrupted() || cancelled != null && cancelled.getAsBoolean();
    }
}

/*
 * Failure callback that, whatever the exception, stores its fixed long value into a target chosen
 * at construction.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class LongValueCallback implements FailureCallback {
	
    public final byte kind;
    public final long value;
    public final Object target;

    public LongValueCallback(Object object, long value, byte kind) {
        this.kind = kind;
        this.target = object;
        this.value = value;
    }

    @Override
    public final void onFailure(Exception exception) {
        byte kind = this.kind;
        long value = this.value;
        Object target = this.target;
        // Kind 0 sets the AtomicLong in a TypedArrayWrapper's storedValue; kind 1 and all other
        // kinds set a TimestampHolder's lastValue, so the target's type must match the kind.
        switch (kind) {
            case 0: {
                ((AtomicLong) ((TypedArrayWrapper) target).storedValue).set(value);
                return;
            }
            case 1: {
                ((TimestampHolder) target).lastValue.set(value);
                return;
            }
            default: {
                ((TimestampHolder) target).lastValue.set(value);
                return;
            }
        }
    }
}

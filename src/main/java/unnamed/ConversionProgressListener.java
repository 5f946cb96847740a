/* Kind 18: the cancel signal of a text-to-PDF render, raised once the conversion's job has ended. */
package unnamed;

import java.util.function.BooleanSupplier;

import kotlinx.coroutines.Job;

public final class ConversionProgressListener implements BooleanSupplier {
    public final byte kind;
    public final Object target;

    public ConversionProgressListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean getAsBoolean() {
        return !((Job) target).isActive();
    }
}

/*
 * Supplies one property of a POI conditional-formatting Threshold, picked by a fixed byte index;
 * get() reads it afresh on each call.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.cf.Threshold;

public final class ThresholdSupplier implements Supplier
{
    public final byte index;
    public final Threshold threshold;
    
    public ThresholdSupplier(final Threshold threshold, final byte index) {
        this.index = index;
        this.threshold = threshold;
    }
    
    @Override
    public final Object get() {
        // Index 0 gives the type, 1 the parsed expression, and any other index the value.
        switch (this.index) {
            default: {
                return this.threshold.getValue();
            }
            case 0: {
                return this.threshold.getType();
            }
            case 1: {
                return this.threshold.getParsedExpression();
            }
        }
    }
}

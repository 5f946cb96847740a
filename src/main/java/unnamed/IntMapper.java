/*
 * IntUnaryOperator whose kind selects one of two index mappings over untyped operands, which
 * applyAsInt casts on every call.
 */
package unnamed;

import java.util.List;
import java.util.function.IntUnaryOperator;

import org.apache.commons.compress.harmony.unpack200.AttributeLayout;
import org.apache.commons.compress.harmony.unpack200.ClassBands;
import org.apache.commons.compress.harmony.unpack200.SegmentUtils;
import org.apache.commons.compress.harmony.unpack200.bytecode.BCIRenumberedAttribute;

public final class IntMapper implements IntUnaryOperator {

    public final byte kind;
    public final Object first;
    public final Object second;

    public IntMapper(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final int applyAsInt(int i) {
        switch (kind) {
            case 0:
                // Kind 0 treats second as an index table into the Integer list first; for example,
                // with second {2, 0} and first [10, 20, 30], applyAsInt(0) returns 30.
                return (Integer) ((List) first).get(((int[]) second)[i]);
            default:
                // Other kinds count how many of the class bands' method flags match the attribute
                // layout at position i of second.
                return SegmentUtils.countMatches(((ClassBands) first).getMethodFlags(), ((AttributeLayout[]) second)[i]);
        }
    }
}

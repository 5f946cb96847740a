package unnamed;

import java.util.List;
import java.util.function.IntUnaryOperator;

import org.apache.commons.compress.harmony.unpack200.AttributeLayout;
import org.apache.commons.compress.harmony.unpack200.ClassBands;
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
                return BCIRenumberedAttribute.a((List) first, (int[]) second, i);
            default:
                return ClassBands.a((ClassBands) first, (AttributeLayout[]) second, i);
        }
    }
}

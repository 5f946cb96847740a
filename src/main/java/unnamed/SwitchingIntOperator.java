/*
 * Int operator whose kind byte picks one of two actions with the operand: notify a listener, or
 * read a long array.
 */
package unnamed;

import java.util.function.IntUnaryOperator;

public final class SwitchingIntOperator implements IntUnaryOperator {
    public final byte kind;
    public final Object target;

    public SwitchingIntOperator(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.function.IntUnaryOperator
    public final int applyAsInt(int operand) {
        byte kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((IndexListener) target).onIndex(operand);
                // Returns the operand unchanged after notifying, so it works as a pass-through
                // step.
                return operand;
            default:
                // Narrows the stored long to int and drops the high bits; for example, 4294967297
                // becomes 1.
                return (int) ((long[]) target)[operand];
        }
    }
}

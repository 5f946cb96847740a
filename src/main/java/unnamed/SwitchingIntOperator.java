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
    public final int applyAsInt(int i) {
        byte b = this.kind;
        Object obj = this.target;
        switch (b) {
            case 0:
                ((IndexListener) obj).onIndex(i);
                return i;
            default:
                return (int) ((long[]) obj)[i];
        }
    }
}

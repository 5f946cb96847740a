/*
 * Holds a lookup table, sized to the number of MethodToInvoke constants, that maps slots 3, 4, 2,
 * 5 and 6 to the case numbers 1 through 5 in that order.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;

public abstract class EventTypeSwitchMap {
    /**
     * Slots that are not assigned below keep the default 0, which none of the case numbers uses.
     */
    public static final int[] $SwitchMap$dramerex$z11$d = new int[MethodToInvoke.values().length];

    static {
        // Each assignment has its own try block, so a NoSuchFieldError from one slot does not stop
        // the later slots from being filled.
        try {
            $SwitchMap$dramerex$z11$d[3] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$dramerex$z11$d[4] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            $SwitchMap$dramerex$z11$d[2] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            $SwitchMap$dramerex$z11$d[5] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            $SwitchMap$dramerex$z11$d[6] = 5;
        } catch (NoSuchFieldError unused5) {
        }
    }
}

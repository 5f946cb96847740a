/*
 * Table that translates MethodToInvoke ordinals into switch case numbers 1 to 5. It is sized to
 * the number of enum constants.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;

public abstract class MethodToInvokeSwitchMap {
    /**
     * Maps MethodToInvoke ordinals to switch case numbers; ordinals not listed below stay 0.
     */
    public static final int[] $SwitchMap$dramerex$z11$d = new int[MethodToInvoke.values().length];

    static {
        // Each write has its own try, so one failed entry does not skip the rest. Ordinal 3 maps
        // to 1, 4 to 2, 2 to 3, 5 to 4, and 6 to 5.
        try {
            $SwitchMap$dramerex$z11$d[3] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$dramerex$z11$d[4] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$dramerex$z11$d[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$dramerex$z11$d[5] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$dramerex$z11$d[6] = 5;
        } catch (NoSuchFieldError e) {
        }
    }
}

package unnamed;

import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;

public abstract class MethodToInvokeSwitchMap2 {
    /**
     * Indexed by MethodToInvoke ordinal; each stored value is a case label, and ordinals left unset stay 0,
     * which matches no case.
     */
    public static final int[] $SwitchMap$dramerex$z11$d = new int[MethodToInvoke.values().length];

    static {
        try {
            $SwitchMap$dramerex$z11$d[3] = 1;
        }
        catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$dramerex$z11$d[4] = 2;
        }
        catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$dramerex$z11$d[2] = 3;
        }
        catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$dramerex$z11$d[5] = 4;
        }
        catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$dramerex$z11$d[6] = 5;
        }
        catch (NoSuchFieldError ignored) {}
    }
}

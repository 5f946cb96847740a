/*
 * Switch lookup table: indexing it by an ordinal gives a case label, and ordinals not set below
 * keep 0, which selects the default branch.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;

// Maps Mode ordinals to the case labels of a switch over that enum.
public abstract class SwitchMapHolder2 {
    /**
     * Sized to the number of MethodToInvoke constants, so each ordinal of that enum is a valid
     * index.
     */
    public static final int[] $SwitchMap$dramerex$SdkSettings$Mode = new int[MethodToInvoke.values().length];

    static {
        // Each store has its own try, so a NoSuchFieldError for one constant does not skip the
        // rest; ordinals 3, 4, 2, 5 and 6 map to labels 1 through 5.
        try {
            $SwitchMap$dramerex$SdkSettings$Mode[3] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$dramerex$SdkSettings$Mode[4] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$dramerex$SdkSettings$Mode[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$dramerex$SdkSettings$Mode[5] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$dramerex$SdkSettings$Mode[6] = 5;
        } catch (NoSuchFieldError e) {}
    }
}

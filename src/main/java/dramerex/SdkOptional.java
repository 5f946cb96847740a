/* An optional value of the ad SDK: of(value) wraps a java.util.Optional. */
package dramerex;

import java.util.Optional;

public final class SdkOptional {
    public final Optional value;

    private SdkOptional(Optional value) {
        this.value = value;
    }

    public static SdkOptional of(Optional value) {
        return new SdkOptional(value);
    }
}

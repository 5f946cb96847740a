/* An optional value of the ad SDK (shrunk name): a(value) wraps a java.util.Optional. */
package dramerex;

import java.util.Optional;

public final class ok1 {
    public final Optional value;

    private ok1(Optional value) {
        this.value = value;
    }

    public static ok1 a(Optional value) {
        return new ok1(value);
    }
}

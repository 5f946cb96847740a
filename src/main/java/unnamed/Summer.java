/* Adds two Integers (the remapping function of Map.merge for counts). */
package unnamed;

import java.util.function.BiFunction;

public final class Summer implements BiFunction<Object, Object, Object> {
    public final byte kind;

    public Summer(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object first, Object second) {
        return (Integer) first + (Integer) second;
    }
}

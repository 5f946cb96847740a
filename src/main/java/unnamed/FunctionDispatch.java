/* Function for Map.computeIfAbsent: kind 10 makes the new, empty list stored under a missing key. */
package unnamed;

import java.util.ArrayList;
import java.util.function.Function;

public final class FunctionDispatch implements Function {
    public final byte kind;

    public FunctionDispatch(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object key) {
        return new ArrayList();
    }
}

/* Hands out a new view id for each key it is asked about (for Map.computeIfAbsent). */
package unnamed;

import android.view.View;

import java.util.function.Function;

public final class IdGenerator implements Function {
    public final byte kind;

    public IdGenerator() {
        this((byte) 0);
    }

    public IdGenerator(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object key) {
        return View.generateViewId();
    }
}

/*
 * Supplier over viewBegin.a: a nonzero mode returns that value itself, and mode 0 returns an
 * Arrays.copyOf of it at length 16, padded or truncated.
 */
package unnamed;

import java.util.Arrays;
import java.util.function.Supplier;

import org.apache.poi.hssf.record.UserSViewBegin;

public final class ViewBeginSupplier implements Supplier {
    public final byte mode;
    public final UserSViewBegin viewBegin;

    public ViewBeginSupplier(UserSViewBegin viewBegin, byte mode) {
        this.mode = mode;
        this.viewBegin = viewBegin;
    }

    @Override
    public final Object get() {
        return this.mode != 0 ? this.viewBegin.a : Arrays.copyOf(this.viewBegin.a, 16);
    }
}

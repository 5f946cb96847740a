/* Which pages a text-to-PDF render writes; kind 13 (a whole export) takes every page. */
package unnamed;

import java.util.function.IntPredicate;

public final class RenderHook implements IntPredicate {
    public final byte kind;

    public RenderHook(byte kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(int page) {
        return true;
    }
}

// Character tests for names and short texts read from documents; test(c) is true for a character the name may not hold.
package unnamed;

import java.util.function.IntPredicate;

public final class CharFilter implements IntPredicate {
    public final byte kind;

    public CharFilter(byte kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(int c) {
        // Kind 4: a lone UTF-16 half or a noncharacter; the others: a control character.
        if (kind == 4) return (c >= Character.MIN_SURROGATE && c <= Character.MAX_SURROGATE) || (c & 0xFFFE) == 0xFFFE;
        return Character.isISOControl(c);
    }
}

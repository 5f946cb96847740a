/*
 * Maps a range of indices to compact slots: forward holds each slot's first index, and reverse
 * holds each index's slot.
 */
package unnamed;

import java.util.Arrays;
import java.util.function.IntPredicate;

public final class IntIndexTable
{
    public int[] forward;
    public int[] reverse;
    
    public IntIndexTable() {
        this.forward = new int[16];
        this.reverse = new int[16];
    }
    
    /**
     * A negative n gives empty tables, and forward is trimmed to the slot count while reverse
     * keeps one entry per index. With n=4, b=false and a predicate that is always false, forward
     * is [0,2] and reverse is [0,0,1,1]. With b=true, index 0 stands alone, giving forward [0,1,3]
     * and reverse [0,1,1,2].
     */
    public IntIndexTable(final int n, final boolean b, final IntPredicate intPredicate) {
        final int max = Math.max(0, n);
        final int[] forward = new int[max];
        this.reverse = new int[max];
        int newLength = 0;
        int i = 0;
        while (i < max) {
            final int n2 = i + 1;
            forward[newLength] = i;
            this.reverse[i] = newLength;
            // Two neighbouring indices share one slot unless either is excluded.
            if (i == 0 && b || intPredicate.test(i) || n2 >= max || intPredicate.test(n2)) {
                i = n2;
            }
            else {
                i = n2 + 1;
                this.reverse[n2] = newLength;
            }
            ++newLength;
        }
        this.forward = Arrays.copyOf(forward, newLength);
    }
    
    public IntIndexTable(final int n) {
    }
}

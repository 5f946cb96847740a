// Orders byte spans ({start, end} long pairs) of a file by where they start, then by where they end.
package unnamed;

import java.util.Comparator;

public final class OffsetComparator implements Comparator<Object> {
    public final byte kind;

    public OffsetComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        long[] x = (long[]) a, y = (long[]) b;
        int byStart = Long.compare(x[0], y[0]);
        return byStart != 0 ? byStart : Long.compare(x[1], y[1]);
    }
}

/* Orders pending Word edits from the end of the text to its start, so earlier offsets stay valid. */
package unnamed;

import java.util.Comparator;

public final class PositionComparator implements Comparator<PendingEdit> {
    public final byte kind;

    public PositionComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public int compare(PendingEdit first, PendingEdit second) {
        return Integer.compare(second.run.start, first.run.start);
    }
}

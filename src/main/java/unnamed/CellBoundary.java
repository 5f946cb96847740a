package unnamed;

/** One \cellx of an RTF row definition: its right edge in twips and the merge mark before it (1 clmgf, 2 clmrg). */
public final class CellBoundary {
    public final int edge;
    public final byte mark;

    public CellBoundary(int edge, byte mark) {
        this.edge = edge;
        this.mark = mark;
    }
}

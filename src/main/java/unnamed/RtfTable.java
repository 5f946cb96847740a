package unnamed;

import java.util.ArrayList;

/** An RTF table model: its rows (RtfTableRow) and the column widths in twips all rows share, or null. */
public final class RtfTable {
    public final ArrayList rows = new ArrayList();
    public ArrayList columnWidths;
}

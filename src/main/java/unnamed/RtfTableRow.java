package unnamed;

import java.util.ArrayList;

// One row of a parsed RTF table: its cells (RtfTableCell) in order.
public final class RtfTableRow {
    public final ArrayList cells = new ArrayList();
}

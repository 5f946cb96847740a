package unnamed;

import java.util.List;

// A share of more than 100 selected files split into pages: the files, the current page and whether it was opened.
public final class SelectionBatch {
    public List files;
    public int index;
    public boolean opened;
}

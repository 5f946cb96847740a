// An e-book's table of contents: its top-level entries in reading order.
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class TableOfContents implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<NavItem> references = new ArrayList<>();
}

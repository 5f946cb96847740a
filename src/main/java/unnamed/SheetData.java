// One ODS sheet while its content.xml is read: name, row and column counts, and the row groups holding text.
package unnamed;

import java.util.ArrayList;

public final class SheetData {
    public final String name;
    public final ArrayList<RowGroup> groups = new ArrayList<>();
    public int rowCount;
    public int columnCount;
    public int maxColumn;

    public SheetData(String name) {
        this.name = name;
    }
}

// One sheet of a workbook read back by XlsRecoveryUtil: its name, BOF offset and records, and its LabelSST cells.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class SheetEntry {
    public byte[] name;
    public int bofOffset;
    public byte[] bof;
    public byte[] windowInfo;
    public byte[] paneInfo;
    public final List<byte[]> cells = new ArrayList<>();
}

// The parts of a legacy spreadsheet read back by the XLS repair (XlsRecoveryUtil): its sheets, the header bytes, the
// shared-string record and table; holder is the task holder a posted workbook task runs on.
package unnamed;

import java.util.ArrayList;

public final class RecoveredWorkbook {
    public final byte kind;
    public Object sheets = new ArrayList<>();
    public Object header;
    public Object sstRecord;
    public Object strings = new ArrayList<>();
    public Object holder;

    public RecoveredWorkbook(byte kind) {
        this.kind = kind;
    }
}

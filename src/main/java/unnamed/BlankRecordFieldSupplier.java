package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.BlankRecord;

/**
 * Returns the row for kind 0, the column for kind 1 and the XF index for any other kind.
 */
public final class BlankRecordFieldSupplier implements Supplier {
  
  public final byte kind;
  public final BlankRecord blankRecord;

  public BlankRecordFieldSupplier(BlankRecord blankRecord, byte kind) {
    this.kind = kind;
    this.blankRecord = blankRecord;
  }

  @Override
  public Object get() {
    switch (kind) {
      case 0:
        return blankRecord.getRow();
      case 1:
        return blankRecord.getColumn();
      default:
        return blankRecord.getXFIndex();
    }
  }
  
}

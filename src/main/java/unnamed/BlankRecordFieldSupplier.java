package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.BlankRecord;

/**
 * Returns field a for i 0, field b for i 1, and field c for any other i.
 */
public final class BlankRecordFieldSupplier implements Supplier {
  
  public final byte i;
  public final BlankRecord blankRecord;

  public BlankRecordFieldSupplier(BlankRecord blankRecord, byte i) {
    this.i = i;
    this.blankRecord = blankRecord;
  }

  @Override
  public Object get() {
    switch (i) {
      case 0:
        return blankRecord.getRow();
      case 1:
        return blankRecord.getColumn();
      default:
        return blankRecord.getXFIndex();
    }
  }
  
}

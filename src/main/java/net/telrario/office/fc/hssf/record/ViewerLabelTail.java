/*
 * Records which extended-format indexes are cell formats as global records pass through
 * observeGlobal, then finishLabel uses that set to accept a label only when its column fits in one
 * byte and its XF index names a cell format already seen. Only then does it let the input stream
 * consume the framed tail. isWorksheetFrame is independent: it checks a data length against a
 * fixed or minimum size chosen by sid. observeGlobal must see the globals before finishLabel runs,
 * or every label is rejected.
 */
package net.telrario.office.fc.hssf.record;

import org.apache.poi.hssf.record.BoolErrRecord;
import org.apache.poi.hssf.record.FormulaRecord;
import org.apache.poi.hssf.record.LabelRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.MulRKRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.RKRecord;
import org.apache.poi.hssf.record.WindowTwoRecord;
import org.apache.poi.hssf.record.ExtendedFormatRecord;
import org.apache.poi.hssf.record.RecordInputStream;
import java.util.BitSet;

/** Tracks cell formats and checks the worksheet frames around a framed label tail. */
final class ViewerLabelTail
{
  private int xfCount;
  private final BitSet cellFormats = new BitSet();

  public ViewerLabelTail()
  {
  }

  /** Checks that a record's data length fits the layout expected for its sid. */
  public static boolean isWorksheetFrame(int sid, int dataLength)
  {
    if (dataLength > RecordInputStream.MAX_RECORD_DATA_SIZE)
      return false;

    switch (sid)
    {
      case FormulaRecord.sid:
        return dataLength >= 22;
      case EOFRecord.sid:
        return dataLength == 0;
      case DBCellRecord.sid:
        return dataLength >= 4 && (dataLength & 1) == 0;
      case LabelSSTRecord.sid:
      case RKRecord.sid:
        return dataLength == 10;
      case BlankRecord.sid:
        return dataLength == 6;
      case NumberRecord.sid:
        return dataLength == 14;
      case LabelRecord.sid:
        return dataLength >= 9;
      case BoolErrRecord.sid:
        return dataLength == 8;
      case RowRecord.sid:
        return dataLength == 16;
      case WindowTwoRecord.sid:
        return dataLength == 18;
      case MulRKRecord.sid:
        // Accepts 12, 18, 24 and so on; 15 fails because 9 % 6 is 3.
        return dataLength >= 12 && (dataLength - 6) % 6 == 0;
      case MulBlankRecord.sid:
        return dataLength >= 8 && (dataLength & 1) == 0;
      default:
        return false;
    }
  }

  public boolean finishLabel(LabelRecord label, RecordInputStream in)
  {
    short xFormat = label.getXFIndex();
    // xfCount stops at Short.MAX_VALUE + 1, so once that many XFs were counted every label fails;
    // a column of 0x100 also fails.
    if ((label.getColumn() & 0xFFFF) > 0xFF || xfCount > Short.MAX_VALUE
        || xFormat < 0 || !cellFormats.get(xFormat))
      return false;

    return in.consumeFramedLabelTail(label.viewerInlineSize());
  }

  public void observeGlobal(Record r)
  {
    if (!(r instanceof ExtendedFormatRecord))
      return;

    ExtendedFormatRecord xf = (ExtendedFormatRecord) r;

    /*
     * Cell XFs are remembered by their index; counting stops once the index
     * no longer fits in a short.
     */
    if (xfCount <= Short.MAX_VALUE)
    {
      // The index is the XF's position among those observed, so a third XF of type 0 sets bit 2.
      if (xf.getXFType() == 0)
        cellFormats.set(xfCount);

      ++xfCount;
    }
  }
}

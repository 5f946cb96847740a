/*
 * Models the WRITEPROTECT record (sid 0x0086), whose body is always empty: getDataSize reports
 * zero, serialize writes no bytes, and the stream constructor reads nothing, so the record header
 * alone carries it.
 */
package net.telrario.office.fc.hssf.record;

import org.apache.poi.hssf.record.StandardRecord;
import org.apache.poi.hssf.record.RecordInputStream;
import org.apache.poi.util.LittleEndianOutput;

/**
 * WRITEPROTECT (0x0086)<p/>
 *
 * <p>
 * Takes no data. Record just indicates presence.
 * </p>
 *
 */
public final class WriteProtectRecord extends StandardRecord
{
  public static final short sid            = 0x0086;

  public WriteProtectRecord()
  {
  }

  /**
   * Reads nothing, since there are no body bytes to consume.
   */
  public WriteProtectRecord(RecordInputStream in)
  {
  }

  @Override
  public int getDataSize()
  {
    return 0;
  }

  @Override
  public short getSid()
  {
    return sid;
  }

  @Override
  public void serialize(LittleEndianOutput out)
  {
    // Is empty record
  }

  @Override
  public String toString()
  {
    // The output is an opening tag and a closing tag with no fields between them.
    StringBuilder buffer = new StringBuilder();

    buffer.append("[").append("WRITEPROTECT").append("]\n");
    buffer.append("[/").append("WRITEPROTECT").append("]\n");
    return buffer.toString();
  }
}

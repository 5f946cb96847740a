package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream wrapper that enforces the XML input byte limit and leaves the underlying stream
 * open.
 */
public final class ByteLimitInputStream extends FilterInputStream {

  public final BillingCallback directorRecord;
  public long count;

  public ByteLimitInputStream(BillingCallback directorRecord,
      InputStream inputStream) {
    super(inputStream);
    this.directorRecord = directorRecord;
  }

  public void countBytes(int delta) {
    directorRecord.checkOpen();
    // End of stream reports -1, so non-positive deltas leave the count unchanged.
    if (delta > 0) {
      count += delta;
      // 32 MiB
      if (count > 33554432L) {
        ErrorReporter2.reportLimitExceeded("XML input byte limit exceeded");
      }
    }
  }

  @Override
  public void close() {
    // The underlying stream is left open.
  }

  @Override
  public int read() throws IOException {
    directorRecord.checkOpen();
    int datum = in.read();
    countBytes(datum < 0 ? 0 : 1);
    return datum;
  }

  @Override
  public int read(byte[] data, int offset, int length) throws IOException {
    directorRecord.checkOpen();
    // Each bulk read asks for at most 8192 bytes, so the limit is checked at least every 8 KiB.
    int actual = in.read(data, offset, Math.min(length, 8 * 1024));
    countBytes(actual);
    return actual;
  }
}

/*
 * Maps an object to a long by a fixed kind code chosen at construction: boxed numbers, one half of
 * a LongPair, or offsets and ids from archive, XML and slide types.
 */
package unnamed;

import java.util.function.ToLongFunction;

import org.apache.commons.compress.archivers.tar.TarArchiveStructSparse;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.xmlbeans.SimpleValue;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideIdListEntry;

public final class LongExtractor implements ToLongFunction {
  public final byte kind;

  public LongExtractor(byte kind) {
    this.kind = kind;
  }

  @Override
  public final long applyAsLong(Object value) {
    // Kinds 1 and 4 both read second, and 2 and 3 both read first. A value of the wrong class
    // throws ClassCastException.
    switch (kind) {
      case 0:
        return ((Long) value).longValue();
      case 1:
        return ((LongPair) value).second;
      case 2:
        return ((LongPair) value).first;
      case 3:
        return ((LongPair) value).first;
      case 4:
        return ((LongPair) value).second;
      case 5:
        return ((Integer) value).longValue();
      case 6:
        return ((TarArchiveStructSparse) value).getOffset();
      case 7:
        return ((CTSlideIdListEntry) value).getId();
      case 8:
        return ((SimpleValue) value).getLongValue();
      case 9:
        return ((ZipArchiveEntry) value).getDiskNumberStart();
      // Any kind outside 0 to 9 reads the ZIP local header offset.
      default:
        return ((ZipArchiveEntry) value).getLocalHeaderOffset();
    }
  }
}

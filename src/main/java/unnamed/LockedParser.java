package unnamed;

import java.io.Reader;

/**
 * Parser that releases its second lock handle once parsing has finished, whether or not parsing
 * succeeded.
 */
public final class LockedParser extends BaseParser {
  public final LockHandle directorExtensionParserLock;

  public LockedParser(
      LockHandle innerParserExtensionParserLock,
      LockHandle directorExtensionParserLock) {
    // This first handle goes to the superclass and is not released here.
    super(innerParserExtensionParserLock);
    this.directorExtensionParserLock = directorExtensionParserLock;
  }

  @Override
  public HtmlDocument parse(Reader input, String baseUri) {
    try {
      return super.parse(input, baseUri);
    } finally {
      // Runs whether parsing returns or throws, so the second handle is always released once.
      directorExtensionParserLock.release();
    }
  }
}

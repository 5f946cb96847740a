package unnamed;

import java.util.Iterator;

/** Iterates over the lines of a character sequence; "\n", "\r" and "\r\n" end a line. */
public final class LineIterator implements Iterator, kotlin.jvm.internal.markers.KMappedMarker {
  // 0 = not yet checked, 1 = a line is ready, 2 = no more lines.
  public byte type;
  public int start;
  public int end;
  // Length of the line break after the current line, or -1 after the last line.
  public int kind;
  public final CharSequence text;

  public LineIterator(CharSequence text) {
    this.text = text;
  }

  @Override
  public final boolean hasNext() {
    byte type;
    int breakLength;
    int lineEnd;
    int index;
    type = this.type;
    if (type != 0) {
      return type == 1;
    }
    // Assumes a two-character "\r\n" break. A lone '\n' or '\r' gives 1, and reaching the end
    // gives -1.
    breakLength = 2;
    // kind is negative only after the last line was returned, so empty text yields one empty line
    // and a trailing break yields a final empty line.
    if (this.kind < 0) {
      this.type = 2;
      return false;
    }
    CharSequence text = this.text;
    lineEnd = text.length();
    index = this.start;
    int length = text.length();
    while (true) {
      if (index >= length) {
        breakLength = -1;
        break;
      }
      char ch = text.charAt(index);
      if (ch != '\n' && ch != '\r') {
        index++;
        continue;
      }
      int next;
      if (ch != '\r' || (next = index + 1) >= text.length() || text.charAt(next) != '\n') {
        breakLength = 1;
      }
      lineEnd = index;
      break;
    }
    this.type = 1;
    this.kind = breakLength;
    this.end = lineEnd;
    return true;
  }

  @Override
  public final Object next() {
    int lineStart;
    int lineEnd;
    // If noSuchElement returns instead of throwing, null is returned.
    if (!hasNext()) {
      AppLogger.noSuchElement();
      return null;
    }
    this.type = 0;
    lineEnd = this.end;
    lineStart = this.start;
    // The next line starts after the break. For "ab\r\ncd", end is 2 and kind is 2, so start
    // becomes 4.
    this.start = kind + lineEnd;
    return text.subSequence(lineStart, lineEnd).toString();
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException(
        "Operation is not supported for read-only collection");
  }
}

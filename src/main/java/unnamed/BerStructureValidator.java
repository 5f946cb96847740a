/*
 * Checks that a byte array holds exactly one well-formed BER element, mostly reporting problems
 * through Logger3 instead of throwing. validate starts parseElement at offset 0 with a one-slot
 * step counter and requires the returned end offset to equal the array length. parseElement
 * recurses into constructed and indefinite-length contents, passing depth + 1 and the same
 * counter, so both nesting depth and total element count are capped.
 */
package unnamed;

import lombok.SneakyThrows;
import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.officereader.utils.UdfSignatureVerifier;

public abstract class BerStructureValidator {

	/**
	 * Parses one BER element starting at {@code pos} and returns the offset just past it,
	 * or 0 when the structure is malformed.
	 */
	@SneakyThrows
	public static int parseElement(int pos, int end, int depth, byte[] buf, long[] steps) {
		UdfSignatureVerifier.checkCancelled();
		if (depth > 128) {
			Limits.check(DocumentReadLimitException.Kind.UNKNOWN, depth, 128L);
			return 0;
		}
		// steps is a one-element array, so every recursive call increments the same counter and
		// the 100,000 cap applies to the whole parse.
		long count = ++steps[0];
		if (count > 100_000L) {
			Limits.check(DocumentReadLimitException.Kind.UNKNOWN, count, 100_000L);
			return 0;
		}
		if (pos >= end) {
			Logger3.report("Malformed signature structure");
			return 0;
		}

		int tag = buf[pos++] & 0xFF;
		if (tag == 0) {
			Logger3.report("Malformed signature structure");
			return 0;
		}

		// high tag number form: skip the continuation bytes
		if ((tag & 0x1F) == 0x1F) {
			// At most five bytes are accepted after the 0x1F marker; the loop stops after the
			// first byte whose bit 7 is clear.
			int tagBytes = 0;
			do {
				if (pos >= end || ++tagBytes > 5) {
					Logger3.report("Malformed signature structure");
					return 0;
				}
			} while ((buf[pos++] & 0x80) != 0);
		}

		if (pos >= end) {
			Logger3.report("Malformed signature structure");
			return 0;
		}

		int b = buf[pos++] & 0xFF;
		long len;
		if (b == 0x80) {
			// indefinite length: read nested elements up to the end-of-contents octets
			if ((tag & 0x20) == 0) {
				throw new BerException();
			}
			// Two bytes must remain to test for the 00 00 end-of-contents pair, and the returned
			// end is the offset just past that pair.
			while (pos + 1 < end) {
				if (buf[pos] == 0x00 && buf[pos + 1] == 0x00) {
					return pos + 2;
				}
				pos = parseElement(pos, end, depth + 1, buf, steps);
				if (pos == 0) {
					return 0;
				}
			}
			Logger3.report("Malformed signature structure");
			return 0;
		} else if ((b & 0x80) != 0) {
			// Long form: the low seven bits count the length bytes, limited to 1 to 4. A leading
			// zero byte and lengths under 128 are refused because those lengths fit in fewer
			// bytes. Example: 0x82 0x01 0x00 gives n = 2 and len = 256.
			int n = b & 0x7F;
			if (n == 0 || n > 4 || (long) pos + n > end) {
				Logger3.report("Malformed signature structure");
				return 0;
			}
			if (buf[pos] == 0) {
				Logger3.report("Malformed signature structure");
				return 0;
			}
			len = 0;
			while (n-- > 0) {
				len = (len << 8) | (buf[pos++] & 0xFFL);
			}
			if (len < 128L) {
				Logger3.report("Malformed signature structure");
				return 0;
			}
		} else {
			len = b & 0xFFL;
		}

		// Compared in long arithmetic so that a four-byte length near 2^32 cannot overflow int
		// before the bounds check.
		if (len > (long) end - pos) {
			Logger3.report("Malformed signature structure");
			return 0;
		}

		int after = (int) ((long) pos + len);
		// constructed element: its content is a sequence of elements
		if ((tag & 0x20) != 0) {
			// Children are parsed against this element's own end, so a child cannot reach past its
			// parent's content.
			while (pos < after) {
				pos = parseElement(pos, after, depth + 1, buf, steps);
				if (pos == 0) {
					return 0;
				}
			}
		}
		return after;
	}

	public static void validate(byte[] buf) throws java.io.IOException {
		if (buf.length == 0) {
			Logger3.report("Malformed signature structure");
			return;
		}
		long[] steps = {0};
		// Trailing bytes after the first element make the result differ from buf.length, and they
		// are reported as malformed.
		if (parseElement(0, buf.length, 0, buf, steps) != buf.length) {
			Logger3.report("Malformed signature structure");
		}
	}

}

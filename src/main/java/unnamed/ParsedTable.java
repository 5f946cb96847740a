/*
 * Holds parsed numeric values, per-bucket lists and extra items, plus an empty ByteString constant
 * and a big-endian 40-bit reader.
 */
package unnamed;

import java.util.List;

public final class ParsedTable {

	public static final com.google.protobuf.ByteString EMPTY = com.google.protobuf.ByteString.copyFrom(new byte[0]);
	public final long[] values;
	public final List[] buckets;
	public final List extras;

	public ParsedTable(long[] global, List[] buckets, List extras) {
		this.values = global;
		this.buckets = buckets;
		this.extras = extras;
	}

	/** Reads the first five bytes as a big-endian unsigned 40-bit value. */
	public static long readUnsigned40(byte[] bytes) {
		// Masking with 0xFF stops sign extension; bytes 01 00 00 00 02 give 4294967298. Fewer than
		// five bytes throw ArrayIndexOutOfBoundsException, and bytes past the fifth are ignored.
		return ((long) bytes[0] & 0xFFL) << 32L
				| ((long) bytes[1] & 0xFFL) << 24L
				| ((long) bytes[2] & 0xFFL) << 16L
				| ((long) bytes[3] & 0xFFL) << 8L
				| ((long) bytes[4] & 0xFFL);
	}

}

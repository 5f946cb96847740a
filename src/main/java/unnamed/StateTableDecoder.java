/*
 * Declares three static int tables, filled through BitPacker.pack when the class loads, and a
 * constructor that forwards its arguments to BaseCodec. In stateTable, entries 16 to 31 all pack
 * eight ones, while entries 0 to 15 are mostly zeros. lengthTable packs 48 values across its six
 * entries.
 */
package unnamed;

/**
 * Adds no instance state or methods beyond what BaseCodec provides; its only additions are the
 * static tables.
 */
public final class StateTableDecoder extends BaseCodec {

	/**
	 * 32 entries, each packing eight values through BitPacker.pack.
	 */
	public static final int[] stateTable = {
			BitPacker.pack(1, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
			BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 1, 0, 0, 0, 0),
			BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
			BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
			BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
			BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
			BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
			BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 4, 0, 5, 2, 0),
			BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
			BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
			BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
			BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
			BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
			BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
			BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
			BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1)
	};

	/**
	 * Six entries, each packing eight values through BitPacker.pack.
	 */
	public static final int[] lengthTable = {
			BitPacker.pack(0, 1, 3, 0, 0, 0, 1, 1), BitPacker.pack(1, 1, 1, 1, 2, 2, 2, 2),
			BitPacker.pack(2, 2, 1, 1, 0, 0, 4, 1), BitPacker.pack(5, 1, 6, 1, 5, 5, 4, 1),
			BitPacker.pack(4, 1, 4, 4, 4, 1, 4, 1), BitPacker.pack(4, 2, 0, 0, 0, 0, 0, 0)
	};

	/**
	 * Six zeros, one per lengthTable entry.
	 */
	public static final int[] zeroTable = {0, 0, 0, 0, 0, 0};

	/**
	 * Passes every argument unchanged to BaseCodec; the static tables are not wired in here.
	 */
	public StateTableDecoder(final BitPacker inflaterInputStream, final int kind, final BitPacker stateTable,
							 final int[] defaultLengthTable, final String order) {
		super(inflaterInputStream, kind, stateTable, defaultLengthTable, order);
	}
}

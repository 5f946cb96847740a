/*
 * Codec descriptor subclass that passes its constructor arguments to BaseCodec and publishes three
 * static int tables. Each entry of sizeFlags and modeFlags is the result of BitPacker.pack applied
 * to eight small values. zeroFlags holds nine zeros.
 */
package unnamed;

public final class ProtoDescriptor extends BaseCodec {
    /**
     * Holds 32 packed entries. Every entry from index 16 onward is packed from eight 2s, and most
     * of the first 16 are packed from zeros.
     */
    public static final int[] sizeFlags = {BitPacker.pack(2, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
            BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 1, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
            BitPacker.pack(0, 3, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
            BitPacker.pack(0, 0, 0, 4, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
            BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
            BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2),
            BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2),
            BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2),
            BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2),
            BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2),
            BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2)};
    /**
     * Holds eight packed entries.
     */
    public static final int[] modeFlags = {BitPacker.pack(0, 3, 1, 0, 0, 0, 0, 0), BitPacker.pack(0, 1, 1, 1, 1, 1, 1, 1),
            BitPacker.pack(1, 1, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 1, 1, 1, 4, 1), BitPacker.pack(1, 1, 1, 2, 1, 1, 1, 1),
            BitPacker.pack(5, 6, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 2, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 2, 1, 0)};
    public static final int[] zeroFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * All five arguments go to BaseCodec unchanged; this constructor does not use the static
     * tables.
     */
    public ProtoDescriptor(BitPacker size, int format, BitPacker mode, int[] zero, String versionInfo) {
        super(size, format, mode, zero, versionInfo);
    }
}

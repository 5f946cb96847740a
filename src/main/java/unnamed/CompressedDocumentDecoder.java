// Expands the LH5-compressed document of an Ichitaro file (LZSS over an 8 KiB window with static Huffman
// blocks). The compressed data may follow an LHA member header, the document's own header or a size word;
// the start that expands to an OLE compound file is used.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * All bit-reader state and the Huffman tables belong to one instance, so each start offset tried
 * needs its own decoder. Tree nodes of every table live in left and right from index nchar upward:
 * the code table's nodes (from 510) stay clear of the pt and position trees, which reuse low slots
 * once the pt tree is no longer needed.
 */
public final class CompressedDocumentDecoder {
    private static final int NC = 510;
    private static final int NT = 19;
    private static final int NP = 14;
    private static final int CBIT = 9;
    private static final int TBIT = 5;
    private static final int PBIT = 4;
    /**
     * The first four bytes of the OLE compound file signature.
     */
    private static final byte[] OLE_MAGIC = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0};

    private final byte[] in;
    private int inPos;
    private int bitbuf;
    private int subbitbuf;
    private int bitcount;
    private final int[] left = new int[2 * NC - 1];
    private final int[] right = new int[2 * NC - 1];
    private final int[] cLen = new int[NC];
    private final int[] cTable = new int[4096];
    private final int[] ptLen = new int[NT];
    private final int[] ptTable = new int[256];

    private CompressedDocumentDecoder(byte[] in, int offset) {
        this.in = in;
        this.inPos = offset;
        // Preloads 16 bits, so bitbuf always holds the next 16 input bits and inPos runs about two
        // bytes ahead of what has been consumed.
        fillbuf(16);
    }

    public static byte[] decode(byte[] input, long maxDecoded, BooleanSupplier canContinue) throws IOException {
        // Offsets are tried in order and the first that expands to the signature wins; -1 and
        // out-of-range entries are skipped.
        for (int offset : candidateOffsets(input)) {
            if (offset < 0 || offset >= input.length) continue;
            byte[] probe = null;
            try {
                // The probe stops after four bytes, which also keeps it clear of the limit check
                // at the end of expand.
                probe = new CompressedDocumentDecoder(input, offset).expand(OLE_MAGIC.length, canContinue);
            } catch (IOException | RuntimeException ignored) {
                // Not the start of the compressed data.
            }
            // A fresh decoder is needed because the probe has already advanced the bit state;
            // errors from this full pass reach the caller.
            if (probe != null && startsWithOle(probe)) return new CompressedDocumentDecoder(input, offset).expand(maxDecoded, canContinue);
            if (!canContinue.getAsBoolean()) throw new java.util.concurrent.CancellationException("Ichitaro loading cancelled");
        }
        throw new IOException("Ichitaro compressed document is invalid");
    }

    private static int[] candidateOffsets(byte[] b) {
        int lhaStart = -1;
        // An LHA member header names its method "-lh5-" at bytes 2 to 6, and byte 20 holds its
        // header level.
        if (b.length > 22 && b[2] == '-' && b[3] == 'l' && b[4] == 'h' && b[5] == '5' && b[6] == '-') {
            int level = b[20] & 0xFF;
            if (level == 2) {
                // Level 2 begins with the total header size.
                lhaStart = u16(b, 0);
            } else {
                // Level 0/1: the base header, then (level 1) extended headers chained by their sizes.
                lhaStart = (b[0] & 0xFF) + 2;
                if (level == 1) {
                    // The last two bytes of each header give the size of the next extended header,
                    // and zero ends the chain.
                    int next = u16(b, lhaStart - 2);
                    while (next > 0 && lhaStart + next <= b.length) {
                        lhaStart += next;
                        next = u16(b, lhaStart - 2);
                    }
                }
            }
        }
        // Also tried: after a 16-bit size word plus its two bytes, 4 or 8 bytes further on, and
        // the fixed offsets 4, 8 and 0.
        int header = b.length > 2 ? u16(b, 0) + 2 : -1;
        return new int[]{lhaStart, header, header + 4, header + 8, 4, 8, 0};
    }

    private static int u16(byte[] b, int at) {
        // Little-endian; bytes 0x34 0x12 give 0x1234. An offset past the end reads as 0.
        return at < 0 || at + 1 >= b.length ? 0 : (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    private static boolean startsWithOle(byte[] data) {
        if (data.length < OLE_MAGIC.length) return false;
        for (int i = 0; i < OLE_MAGIC.length; i++) if (data[i] != OLE_MAGIC[i]) return false;
        return true;
    }

    /** Expands blocks until limit bytes, the end of the input or an empty block. */
    private byte[] expand(long limit, BooleanSupplier canContinue) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] window = new byte[1 << 13];
        long written = 0;
        // Each block starts with a 16-bit count of codes, followed by the pt-length table, the
        // code lengths and the position lengths.
        while (written < limit && inPos - 2 < in.length) {
            int blockSize = getbits(16);
            if (blockSize == 0) break;
            readPtLen(NT, TBIT, 3);
            readCLen();
            readPtLen(NP, PBIT, -1);
            for (int n = 0; n < blockSize && written < limit; n++) {
                // Cancellation is polled only when a code starts at a multiple of 65536 output
                // bytes.
                if ((written & 0xFFFF) == 0 && !canContinue.getAsBoolean()) {
                    throw new java.util.concurrent.CancellationException("Ichitaro loading cancelled");
                }
                int c = decodeC();
                if (c < 256) {
                    window[(int) (written & 0x1FFF)] = (byte) c;
                    out.write(c);
                    written++;
                } else {
                    // Codes 256 to 509 are matches of length 3 to 256.
                    int length = c - 256 + 3;
                    int distance = decodeP() + 1;
                    // A distance reaching before the first output byte is rejected. A distance
                    // shorter than the length copies bytes as they are written, so distance 1
                    // repeats the last byte.
                    if (distance > written) throw new IOException("LH5 distance before start");
                    for (int i = 0; i < length && written < limit; i++) {
                        byte value = window[(int) ((written - distance) & 0x1FFF)];
                        window[(int) (written & 0x1FFF)] = value;
                        out.write(value);
                        written++;
                    }
                }
            }
        }
        // A full decode that hits its limit while input remains fails rather than returning
        // truncated data.
        if (written >= limit && limit > OLE_MAGIC.length && inPos - 2 < in.length) {
            throw new IOException("Ichitaro compressed document exceeds its limit");
        }
        return out.toByteArray();
    }

    private void fillbuf(int n) {
        bitbuf = (bitbuf << n) & 0xFFFF;
        while (n > bitcount) {
            n -= bitcount;
            bitbuf |= (subbitbuf << n) & 0xFFFF;
            // Past the end of the input, zero bytes are fed in.
            subbitbuf = inPos < in.length ? in[inPos] & 0xFF : 0;
            inPos++;
            bitcount = 8;
        }
        bitcount -= n;
        bitbuf |= subbitbuf >>> bitcount;
        bitbuf &= 0xFFFF;
    }

    private int getbits(int n) {
        // Returns the top n bits of bitbuf, then shifts them out.
        int x = bitbuf >>> (16 - n);
        fillbuf(n);
        return x;
    }

    private void readPtLen(int nn, int nbit, int special) throws IOException {
        int n = getbits(nbit);
        // A count of zero means a single code: every table slot maps to c and its length 0
        // consumes no bits.
        if (n == 0) {
            int c = getbits(nbit);
            java.util.Arrays.fill(ptLen, 0, nn, 0);
            java.util.Arrays.fill(ptTable, c);
            return;
        }
        if (n > nn) throw new IOException("LH5 bad table");
        int i = 0;
        while (i < n) {
            int c = bitbuf >>> 13;
            // Length 7 is extended by one for each 1 bit after the three-bit field. Length 9 is
            // 111 11 0, six bits, which is what c - 3 consumes.
            if (c == 7) {
                int mask = 1 << 12;
                while ((mask & bitbuf) != 0) {
                    mask >>>= 1;
                    c++;
                    if (c > 16) throw new IOException("LH5 bad table");
                }
            }
            fillbuf(c < 7 ? 3 : c - 3);
            ptLen[i++] = c;
            // For the pt table, a two-bit count of zero lengths follows the third length.
            if (i == special) {
                int zeros = getbits(2);
                while (--zeros >= 0 && i < nn) ptLen[i++] = 0;
            }
        }
        while (i < nn) ptLen[i++] = 0;
        makeTable(nn, ptLen, 8, ptTable);
    }

    private void readCLen() throws IOException {
        int n = getbits(CBIT);
        if (n == 0) {
            int c = getbits(CBIT);
            java.util.Arrays.fill(cLen, 0);
            java.util.Arrays.fill(cTable, c);
            return;
        }
        if (n > NC) throw new IOException("LH5 bad table");
        int i = 0;
        while (i < n) {
            // The top 8 bits index ptTable, and entries of NT or above are tree nodes walked with
            // the following bits.
            int c = ptTable[bitbuf >>> 8];
            if (c >= NT) {
                int mask = 1 << 7;
                do {
                    c = (bitbuf & mask) != 0 ? right[c] : left[c];
                    mask >>>= 1;
                } while (c >= NT && mask != 0);
            }
            fillbuf(ptLen[c]);
            if (c <= 2) {
                // Symbol 0 stands for one zero length, 1 for 3 to 18 zeros, and 2 for 20 to 531
                // zeros. Other symbols encode length c - 2.
                int zeros = c == 0 ? 1 : c == 1 ? getbits(4) + 3 : getbits(CBIT) + 20;
                while (--zeros >= 0 && i < NC) cLen[i++] = 0;
            } else {
                cLen[i++] = c - 2;
            }
        }
        while (i < NC) cLen[i++] = 0;
        makeTable(NC, cLen, 12, cTable);
    }

    private int decodeC() {
        // A 12-bit direct lookup, and a tree walk over the low four bits for longer codes.
        int j = cTable[bitbuf >>> 4];
        if (j >= NC) {
            int mask = 1 << 3;
            do {
                j = (bitbuf & mask) != 0 ? right[j] : left[j];
                mask >>>= 1;
            } while (j >= NC && mask != 0);
        }
        fillbuf(cLen[j]);
        return j;
    }

    private int decodeP() {
        int j = ptTable[bitbuf >>> 8];
        if (j >= NP) {
            int mask = 1 << 7;
            do {
                j = (bitbuf & mask) != 0 ? right[j] : left[j];
                mask >>>= 1;
            } while (j >= NP && mask != 0);
        }
        fillbuf(ptLen[j]);
        // Symbol j above 0 is followed by j - 1 extra bits: j = 5 with extra bits 0011 gives 16 +
        // 3 = 19, and distance 20.
        if (j != 0) j = (1 << (j - 1)) + getbits(j - 1);
        return j;
    }

    /** Canonical Huffman lookup: a direct table for short codes, a tree in left/right for longer ones. */
    private void makeTable(int nchar, int[] bitlen, int tablebits, int[] table) throws IOException {
        int[] count = new int[17];
        int[] weight = new int[17];
        int[] start = new int[18];
        for (int i = 0; i < nchar; i++) {
            if (bitlen[i] > 16) throw new IOException("LH5 bad table");
            count[bitlen[i]]++;
        }
        // Each length's code range is scaled to 16 bits, and the ranges must fill exactly 65536,
        // meaning the code is complete.
        for (int i = 1; i <= 16; i++) start[i + 1] = start[i] + (count[i] << (16 - i));
        if (start[17] != 1 << 16) throw new IOException("LH5 bad table");
        int jutbits = 16 - tablebits;
        for (int i = 1; i <= tablebits; i++) {
            start[i] >>>= jutbits;
            weight[i] = 1 << (tablebits - i);
        }
        for (int i = tablebits + 1; i <= 16; i++) weight[i] = 1 << (16 - i);
        // Slots past the short codes are cleared so they can act as tree roots.
        int i = start[tablebits + 1] >>> jutbits;
        int k = 1 << tablebits;
        while (i < k) table[i++] = 0;
        int avail = nchar;
        int mask = 1 << (15 - tablebits);
        for (int ch = 0; ch < nchar; ch++) {
            int len = bitlen[ch];
            if (len == 0) continue;
            int nextCode = start[len] + weight[len];
            if (len <= tablebits) {
                // A code of length len occupies 2^(tablebits - len) consecutive slots.
                for (i = start[len]; i < nextCode; i++) table[i] = ch;
            } else {
                int code = start[len];
                // Walk from the table slot down the tree, creating nodes as needed.
                int[] array = table;
                int index = code >>> jutbits;
                for (i = len - tablebits; i != 0; i--) {
                    // Zero marks a missing node, and new nodes take indexes from nchar upward,
                    // which decoders tell apart from symbols.
                    if (array[index] == 0) {
                        if (avail >= left.length) throw new IOException("LH5 bad table");
                        right[avail] = 0;
                        left[avail] = 0;
                        array[index] = avail++;
                    }
                    int node = array[index];
                    // The mask picks the code bit just below the table prefix, and the code shifts
                    // left at each level.
                    array = (code & mask) != 0 ? right : left;
                    index = node;
                    code <<= 1;
                }
                array[index] = ch;
            }
            start[len] = nextCode;
        }
    }
}

/*
 * Encodes bytes as two characters each, using a 16-character alphabet, and decodes such text back
 * into bytes. The constructor fills a 512-entry lookup table once, so encoding never shifts or
 * masks per character. Each byte value indexes the high-nibble character directly, and the same
 * value plus 256 indexes the low-nibble character.
 */
package unnamed;

import java.io.IOException;

public final class BaseHexEncoder extends BaseEncoder {
    public final char[] hexTable;

    public BaseHexEncoder(h00 alphabet) {
        super(alphabet, null);
        this.hexTable = new char[512];
        char[] cArr = alphabet.alphabet;
        // The nibble tables index the alphabet with values 0 to 15, so exactly 16 symbols are
        // required.
        lo8.checkArgument(cArr.length == 16);
        for (int i = 0; i < 256; i++) {
            char[] cArr2 = this.hexTable;
            cArr2[i] = cArr[i >>> 4];
            // For byte 171 (0xAB), slot 171 holds alphabet[10] and slot 427 holds alphabet[11].
            cArr2[i | 256] = cArr[i & 15];
        }
    }

    @Override
    public final int decodeTo(byte[] bArr, CharSequence charSequence) throws m00 {
        // Characters are consumed in pairs, so an odd-length input has no valid decoding.
        if (charSequence.length() % 2 == 1) {
            throw new m00("Invalid input length " + charSequence.length());
        }
        int i = 0;
        int i2 = 0;
        while (i < charSequence.length()) {
            char charAt = charSequence.charAt(i);
            h00 alphabet = this.encoding;
            // The first character of each pair supplies the high four bits. The caller's array
            // must hold at least half the input length, and the return value is the number of
            // bytes written.
            bArr[i2] = (byte) ((alphabet.decode(charAt) << 4) | alphabet.decode(charSequence.charAt(i + 1)));
            i += 2;
            i2++;
        }
        return i2;
    }

    @Override
    public final void encodeTo(int i, StringBuilder sb, byte[] bArr) throws IOException {
        lo8.checkPositionIndexes(0, i, bArr.length);
        for (int i2 = 0; i2 < i; i2++) {
            // Masking with 255 turns a negative byte such as -1 into 255, which keeps the table
            // index in range.
            int i3 = bArr[i2] & 255;
            char[] cArr = this.hexTable;
            sb.append(cArr[i3]);
            sb.append(cArr[i3 | 256]);
        }
    }

    @Override
    public final BaseEncoder newInstance(h00 alphabet, Character ch) {
        return new BaseHexEncoder(alphabet);
    }
}

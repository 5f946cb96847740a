/*
 * Holds a 16-bit char code, with three preset instances, and reports how many bytes its value
 * needs when read as a bit count.
 */
package unnamed;

public final class CharCode {

    public static final CharCode MODE_ONE   = new CharCode(0x3023);
    public static final CharCode MODE_TWO   = new CharCode(0x6053);
    public static final CharCode MODE_THREE = new CharCode(0xA00D);

    public final char value;

    public CharCode(int value) {
        this.value = (char) value;
        new CharCodeTable(value);
    }

    /** Number of bytes needed to hold {@code value} bits. */
    public final int byteLength() {
        return (value + 7) / 8;
    }
}

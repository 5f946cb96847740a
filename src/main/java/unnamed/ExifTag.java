package unnamed;

import java.nio.ByteOrder;

// One EXIF tag value, as the platform reports it in text form.
public final class ExifTag {
    public final String value;

    public ExifTag(String value) {
        this.value = value;
    }

    /** The value as a number; throws NumberFormatException when it is not one. */
    public int readInt(ByteOrder byteOrder) {
        return Integer.parseInt(value.trim());
    }
}

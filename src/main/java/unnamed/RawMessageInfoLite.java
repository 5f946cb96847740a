/*
 * The same flag decoding and syntax lookup as RawMessageInfo, but paired with a MessageSchema
 * instead of a MessageDescriptor.
 */
package unnamed;

public final class RawMessageInfoLite {
    public final MessageSchema schema;
    public final int flags;
    public final Object[] objects;
    public final String info;
    public RawMessageInfoLite(MessageSchema schema, String info, Object[] objects) {
        this.schema = schema;
        this.info = info;
        this.objects = objects;
        // Flags are stored as a varint in 13-bit chunks, one per char.
        char c = info.charAt(0);
        // A first char below 0xD800 holds the flags on its own, and no further chars are read.
        if (c < '\ud800') {
            this.flags = c;
            return;
        }
        int i = c & 8191;
        int i2 = 1;
        int i3 = 13;
        while (true) {
            int i4 = i2 + 1;
            char cCharAt = info.charAt(i2);
            if (cCharAt >= 55296) {
                // Chars at or above 0xD800 are continuation chunks. The first char below 0xD800
                // ends the value and is shifted past all the earlier chunks.
                i |= (cCharAt & 8191) << i3;
                i3 += 13;
                i2 = i4;
            } else {
                this.flags = i | (cCharAt << i3);
                return;
            }
        }
    }

    public final int getSyntax() {
        int i = this.flags;
        // Flags with bit 1 set give 1 even if bit 4 is also set. Otherwise bit 4 selects 3, and if
        // neither is set the result is 2.
        if ((i & 1) != 0) {
            return 1;
        }
        return (i & 4) == 4 ? 3 : 2;
    }
}

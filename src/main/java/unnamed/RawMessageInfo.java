/*
 * Holds a schema, an info string and its objects, and decodes a flag word from the start of the
 * string. getSyntax reads bits 1 and 4 of that word.
 */
package unnamed;

public final class RawMessageInfo {
    public final com.google.protobuf.MessageLite schema;
    public final int flags;
    public final Object[] objects;
    public final String info;
    public RawMessageInfo(com.google.protobuf.MessageLite schema, String str, Object[] objArr) {
        this.schema = schema;
        this.info = str;
        this.objects = objArr;
        // Flags are stored as a varint in 13-bit chunks, one per char.
        char cCharAt = str.charAt(0);
        // A first char below 0xD800 is the whole value, and nothing more is read.
        if (cCharAt < 55296) {
            this.flags = cCharAt;
            return;
        }
        int i = cCharAt & 8191;
        int i2 = 13;
        int i3 = 1;
        while (true) {
            int i4 = i3 + 1;
            char cCharAt2 = str.charAt(i3);
            if (cCharAt2 >= 55296) {
                // Each continuation char adds its low 13 bits at the next shift. For example,
                // chars 0xE005 and then 0x0002 give 5 | (2 << 13) = 16389.
                i |= (cCharAt2 & 8191) << i2;
                i2 += 13;
                i3 = i4;
            } else {
                this.flags = i | (cCharAt2 << i2);
                return;
            }
        }
    }

    public final int getSyntax() {
        int i = this.flags;
        if ((i & 1) != 0) {
            return 1;
        }
        // Bit 1 takes precedence: flags 5 give 1, flags 4 give 3, and flags 0 give 2.
        return (i & 4) == 4 ? 3 : 2;
    }
}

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
    public RawMessageInfo(com.google.protobuf.MessageLite schema, String info, Object[] objects) {
        this.schema = schema;
        this.info = info;
        this.objects = objects;
        // Flags are stored as a varint in 13-bit chunks, one per char.
        char first = info.charAt(0);
        // A first char below 0xD800 is the whole value, and nothing more is read.
        if (first < 55296) {
            this.flags = first;
            return;
        }
        int value = first & 8191;
        int shift = 13;
        int index = 1;
        while (true) {
            int next = index + 1;
            char c = info.charAt(index);
            if (c >= 55296) {
                // Each continuation char adds its low 13 bits at the next shift. For example,
                // chars 0xE005 and then 0x0002 give 5 | (2 << 13) = 16389.
                value |= (c & 8191) << shift;
                shift += 13;
                index = next;
            } else {
                this.flags = value | (c << shift);
                return;
            }
        }
    }

    public final int getSyntax() {
        int flags = this.flags;
        if ((flags & 1) != 0) {
            return 1;
        }
        // Bit 1 takes precedence: flags 5 give 1, flags 4 give 3, and flags 0 give 2.
        return (flags & 4) == 4 ? 3 : 2;
    }
}

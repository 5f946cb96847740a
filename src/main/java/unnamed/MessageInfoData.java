/*
 * Keeps a protobuf default instance with its info string and objects, and decodes an int of flags
 * from the start of info. getInfoType derives a type code from those flags.
 */
package unnamed;

public final class MessageInfoData
{
    public final com.google.protobuf.MessageLite defaultInstance;
    public final String info;
    public final Object[] objects;
    public final int flags;
    
    public MessageInfoData(final com.google.protobuf.MessageLite defaultInstance, final String info, final Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
        final char char1 = info.charAt(0);
        // A first char below 0xD800 is the whole value; an empty info string makes charAt throw.
        if (char1 < '\ud800') {
            this.flags = char1;
            return;
        }
        // Flags spanning several chars are packed 13 bits per char.
        int n = char1 & '\u1fff';
        int i = 13;
        int n2 = 1;
        while (true) {
            final int n3 = n2 + 1;
            final char char2 = info.charAt(n2);
            if (char2 < '\ud800') {
                // Chars 0xD801 then 0x0002 give 0x1801 | (2 << 13) = 0x5801; the loop stops at the
                // first char below 0xD800.
                this.flags = (n | char2 << i);
                return;
            }
            n |= (char2 & '\u1fff') << i;
            i += 13;
            n2 = n3;
        }
    }
    
    public final int getInfoType() {
        final int flags = this.flags;
        // Bit 0 wins over bit 2: flags 5 give 1, 4 give 3, and 0 gives 2.
        if ((flags & 0x1) != 0x0) {
            return 1;
        }
        if ((flags & 0x4) == 0x4) {
            return 3;
        }
        return 2;
    }
}

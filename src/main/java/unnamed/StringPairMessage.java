/*
 * Message with two string fields that stay empty until set; each setter also marks its field in
 * bitField, with bit 1 for first and bit 2 for second. invokeMethod answers numbered requests from
 * ProtoMessage2 and uses the shared default instance.
 */
package unnamed;

public final class StringPairMessage extends ProtoMessage2 {
    private static final StringPairMessage DEFAULT_INSTANCE;
    private int bitField;
    private String first = "";
    private String second = "";

    static {
        StringPairMessage stringPairMessage = new StringPairMessage();
        DEFAULT_INSTANCE = stringPairMessage;
        ProtoMessage2.registerDefaultInstance(StringPairMessage.class, stringPairMessage);
    }

    @Override // unnamed.ProtoMessage2
    public final Object invokeMethod(int i) {
        // Codes are shifted by one: 1 returns byte 1, 3 a kg8 built over the default instance, 4 a
        // new empty message, 5 a builder, 6 the default instance and 7 the parser; 2 and unknown
        // codes return null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new kg8(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new StringPairMessage();
            case 4:
                return new ProtoBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                return ProtoMessage2.parserFor(StringPairMessage.class);
            default:
                return null;
        }
    }

    public final String getFirst() {
        return this.first;
    }

    public final String getSecond() {
        return this.second;
    }

    public final void setFirst(String str) {
        this.bitField |= 1;
        this.first = str;
    }

    public final void setSecond(String str) {
        this.bitField |= 2;
        this.second = str;
    }
}

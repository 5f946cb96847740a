/*
 * Message type that creates one default instance at class load and registers it for
 * EncodedMessage. dispatchMethod answers numbered queries by returning a flag, schema info, a new
 * instance, a builder or that shared default.
 */
package unnamed;

public final class EncodedMessage extends FilterSource {
    private static final EncodedMessage DEFAULT_INSTANCE;
    private int bits;
    private String label = "";
    private int size;

    static {
        EncodedMessage messageType = new EncodedMessage();
        DEFAULT_INSTANCE = messageType;
        registerDefaultInstance(EncodedMessage.class, messageType);
    }

    @Override
    public final Object dispatchMethod(int i) {
        // Operation numbers are shifted down by one: 1 returns byte 1, 3 returns schema info, 4 a
        // new empty message, 5 a builder, 6 the default instance; any other value reaches throw
        // null, which throws NullPointerException.
        int i2 = i - 1;
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 != 2) {
            if (i2 == 3) {
                return new EncodedMessage();
            }
            if (i2 != 4) {
                if (i2 == 5) {
                    return DEFAULT_INSTANCE;
                }
                throw null;
            } else {
                return new ProtoBuilder(DEFAULT_INSTANCE);
            }
        } else {
            Object[] objArr = {"", "", ProtoFieldInfo.FIELD_ENTRY, ""};
            EncodedMessage messageType = DEFAULT_INSTANCE;
            return new RawMessageInfo2(messageType, "", objArr);
        }
    }
}

/*
 * A message type with two int fields and a presence bit for each. A shared default instance is
 * created and registered when the class loads. dynamicMethod and getDefaultInstance hand out
 * schema info, new instances, builders or a parser from that default. Both setters store the given
 * value minus 2.
 */
package unnamed;

public final class EnumValueMessage extends GeneratedMessageLite2 {
    private static final EnumValueMessage DEFAULT_INSTANCE;
    private int bitField0_;

    // Dispatches on the requested method index: schema info, new instance, builder, default instance or parser.
    @Override
    public final Object dynamicMethod(int method) {
        // method values 3 to 7 reach cases 2 to 6. Every other value returns null.
        switch (method - 1) {
            case 2: {
                Object[] objects = new Object[]{"", "", ""};
                return new MessageSchemaInfo(EnumValueMessage.DEFAULT_INSTANCE, "", objects);
            }
            case 3: {
                return new EnumValueMessage();
            }
            case 4: {
                return new EnumValueMessageBuilder(EnumValueMessage.DEFAULT_INSTANCE);
            }
            case 5: {
                return EnumValueMessage.DEFAULT_INSTANCE;
            }
            case 6: {
                return GeneratedMessageLite2.parserFor(EnumValueMessage.class);
            }
        }
        return null;
    }

    private int number;
    private int otherNumber;

    static {
        DEFAULT_INSTANCE = new EnumValueMessage();
        GeneratedMessageLite2.registerDefaultInstance(EnumValueMessage.class, EnumValueMessage.DEFAULT_INSTANCE);
    }

    /**
     * This returns a fresh builder created from the shared default instance, not the instance
     * itself.
     */
    public static EnumValueMessageBuilder getDefaultInstance() {
        return (EnumValueMessageBuilder)EnumValueMessage.DEFAULT_INSTANCE.createBuilder();
    }

    public final void setNumber(int value) {
        this.bitField0_ |= 1;
        // Bit 1 of bitField0_ marks the field as set. setNumber(5) stores 3.
        this.number = value + -2;
    }

    public final void setOtherNumber(int value) {
        // Input 1 is refused through ErrorHelper.fail, and the return leaves the field and its bit
        // untouched. Any other input sets bit 2 and stores the value minus 2.
        if(value == 1) {
            byte[] emptyBytes = ProtoInternal.EMPTY_BYTES;
            ErrorHelper.fail("Can\'t get the number of an unknown enum value.");
            return;
        }

        this.bitField0_ |= 2;
        this.otherNumber = value + -2;
    }
}

package unnamed;

public final class ProtoConfig extends LiteMessage {
    private static final ProtoConfig DEFAULT_INSTANCE;
    public static final int KEY_VALUE_FIELD_NUMBER = 3;
    private static volatile MessageParser PARSER;
    private ByteData keyValue_;
    public static final int VERSION_FIELD_NUMBER = 1;
    private int version_;

    static {
        final ProtoConfig defaultInstance = (DEFAULT_INSTANCE = new ProtoConfig());
        LiteMessage.registerDefaultInstance(ProtoConfig.class, defaultInstance);
    }

    public ProtoConfig() {
        this.keyValue_ = ByteData.EMPTY;
    }

    public final void setKeyValue(final LiteralByteData keyValue) {
        this.keyValue_ = keyValue;
    }

    public static MessageParser parserFactory() {
        return (MessageParser) ProtoConfig.DEFAULT_INSTANCE.getParserForType();
    }

    public static ProtoConfigBuilder newBuilder() {
        return (ProtoConfigBuilder) ProtoConfig.DEFAULT_INSTANCE.createBuilder();
    }

    public static ProtoConfig parseFrom(final ByteData data, final ExtensionLookup extensions) {
        return (ProtoConfig) LiteMessage.parseMessage(ProtoConfig.DEFAULT_INSTANCE, data, extensions);
    }

    @Override
    public final Object dynamicMethod(final int n) {
        final int f = MethodKinds.ordinal(n);
        if (f != 0) {
            switch (f) {
                default: {
                    throw null;
                }
                case 6: {
                    MessageParser parser;
                    if ((parser = ProtoConfig.PARSER) == null) {
                        synchronized (ProtoConfig.class) {
                            parser = ProtoConfig.PARSER;
                            if (parser == null) {
                                parser = new DefaultMessageParser();
                                ProtoConfig.PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case 5: {
                    return ProtoConfig.DEFAULT_INSTANCE;
                }
                case 4: {
                    return new ProtoConfigBuilder(ProtoConfig.DEFAULT_INSTANCE);
                }
                case 3: {
                    return new ProtoConfig();
                }
                case 2: {
                    final Object[] o = {"version_", "keyValue_"};
                    return new MessageInfo(ProtoConfig.DEFAULT_INSTANCE, "", o);
                }
            }
        } else {
            return (byte) 1;
        }
    }

    public final ByteData getKeyValue() {
        return this.keyValue_;
    }

    public final int getVersion() {
        return this.version_;
    }

}

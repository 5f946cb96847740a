package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Parser;

public final class CacheKeyMessage extends GeneratedMessageLite<CacheKeyMessage, ProtoBuilder2<CacheKeyMessage>> {

    public CacheKeyMessage() {
        this.keyValue_ = ByteString.EMPTY;
    }

    private int version_;

    public final int getVersion() {
        return version_;
    }

    public static final int VERSION_FIELD_NUMBER = 1;

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0003\u0002\u0000\u0000\u0000\u0001\u000b\u0003\n", new Object[]{"version_", "keyValue_"});
            case NEW_MUTABLE_INSTANCE:
                return new CacheKeyMessage();
            case NEW_BUILDER:
                return new ProtoBuilder2<>(DEFAULT_INSTANCE);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            default:
                Parser<CacheKeyMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (CacheKeyMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
        }
    }

    private static final CacheKeyMessage DEFAULT_INSTANCE = new CacheKeyMessage();

    static {
        registerDefaultInstance(CacheKeyMessage.class, DEFAULT_INSTANCE);
    }

    public static Parser<CacheKeyMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static ProtoBuilder2<CacheKeyMessage> newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static CacheKeyMessage parseFrom(ByteString data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, registry);
    }

    private static volatile Parser<CacheKeyMessage> PARSER;
    private ByteString keyValue_;

    public final void setKeyValue(ByteString value) {
        keyValue_ = value;
    }

    public final ByteString getKeyValue() {
        return keyValue_;
    }

    public static final int KEY_VALUE_FIELD_NUMBER = 3;
}

package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

public final class ProtoConfig extends GeneratedMessageLite<ProtoConfig, ProtoBuilder2<ProtoConfig>> {
    private static final ProtoConfig DEFAULT_INSTANCE;
    public static final int KEY_VALUE_FIELD_NUMBER = 3;
    private static volatile Parser<ProtoConfig> PARSER;
    private ByteString keyValue_;
    public static final int VERSION_FIELD_NUMBER = 1;
    private int version_;

    static {
        final ProtoConfig defaultInstance = (DEFAULT_INSTANCE = new ProtoConfig());
        registerDefaultInstance(ProtoConfig.class, defaultInstance);
    }

    public ProtoConfig() {
        this.keyValue_ = ByteString.EMPTY;
    }

    public final void setKeyValue(final ByteString keyValue) {
        this.keyValue_ = keyValue;
    }

    public static Parser<ProtoConfig> parserFactory() {
        return ProtoConfig.DEFAULT_INSTANCE.getParserForType();
    }

    public static ProtoBuilder2<ProtoConfig> newBuilder() {
        return ProtoConfig.DEFAULT_INSTANCE.createBuilder();
    }

    public static ProtoConfig parseFrom(final ByteString data, final ExtensionRegistryLite extensions) throws InvalidProtocolBufferException {
        return parseFrom(ProtoConfig.DEFAULT_INSTANCE, data, extensions);
    }

    @Override
    protected final Object dynamicMethod(final MethodToInvoke method, final Object arg0, final Object arg1) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case GET_PARSER: {
                Parser<ProtoConfig> parser;
                if ((parser = ProtoConfig.PARSER) == null) {
                    synchronized (ProtoConfig.class) {
                        parser = ProtoConfig.PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(ProtoConfig.DEFAULT_INSTANCE);
                            ProtoConfig.PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_DEFAULT_INSTANCE:
                return ProtoConfig.DEFAULT_INSTANCE;
            case NEW_BUILDER:
                return new ProtoBuilder2<>(ProtoConfig.DEFAULT_INSTANCE);
            case NEW_MUTABLE_INSTANCE:
                return new ProtoConfig();
            default: {
                final Object[] o = {"version_", "keyValue_"};
                return newMessageInfo(ProtoConfig.DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0003\u0002\u0000\u0000\u0000\u0001\u000b\u0003\n", o);
            }
        }
    }

    public final ByteString getKeyValue() {
        return this.keyValue_;
    }

    public final int getVersion() {
        return this.version_;
    }

}

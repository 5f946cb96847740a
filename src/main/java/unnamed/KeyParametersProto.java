package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.ExtensionRegistryLite;

public final class KeyParametersProto extends GeneratedMessageLite<KeyParametersProto, ProtoBuilder2<KeyParametersProto>> {
    public static final int KEY_VALUE_FIELD_NUMBER = 3;
    public static final int PARAMS_FIELD_NUMBER = 2;
    private static volatile Parser<KeyParametersProto> PARSER;
    public static final int VERSION_FIELD_NUMBER = 1;
    private static final KeyParametersProto DEFAULT_INSTANCE = new KeyParametersProto();
    private AesGcmParamsProto params_;
    private int version_;
    private ByteString keyValue_ = ByteString.EMPTY;

    static {
        registerDefaultInstance(KeyParametersProto.class, DEFAULT_INSTANCE);
    }

    public static KeyParametersProto fromByteString(ByteString bs, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, bs, extensionRegistry);
    }

    public static ProtoBuilder2<KeyParametersProto> newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public final void setKeyValue(ByteString bigIntegerBytes) {
        this.keyValue_ = bigIntegerBytes;
    }

    public final void setParams(AesGcmParamsProto keyParamsProto) {
        this.params_ = keyParamsProto;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u000b\u0002\t\u0003\n", new Object[]{"version_", "params_", "keyValue_"});
            case NEW_MUTABLE_INSTANCE:
                return new KeyParametersProto();
            case NEW_BUILDER:
                return new ProtoBuilder2<>(DEFAULT_INSTANCE);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            default:
                Parser<KeyParametersProto> messageParser = PARSER;
                if (messageParser == null) {
                    synchronized (KeyParametersProto.class) {
                        messageParser = PARSER;
                        if (messageParser == null) {
                            messageParser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = messageParser;
                        }
                    }
                }
                return messageParser;
        }
    }

    public final ByteString getKeyValue() {
        return this.keyValue_;
    }

    public final AesGcmParamsProto getParams() {
        AesGcmParamsProto keyParamsProto = this.params_;
        return keyParamsProto == null ? AesGcmParamsProto.getDefaultInstance() : keyParamsProto;
    }

    public final int getVersion() {
        return this.version_;
    }
}

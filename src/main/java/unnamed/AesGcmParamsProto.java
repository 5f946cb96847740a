package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

// AES-GCM key parameters proto: iv_size (uint32, field 1).
public final class AesGcmParamsProto extends GeneratedMessageLite<AesGcmParamsProto, ProtoBuilder2<AesGcmParamsProto>> {
    private static final AesGcmParamsProto DEFAULT_INSTANCE = new AesGcmParamsProto();
    private static volatile Parser<AesGcmParamsProto> PARSER;
    private int ivSize_;

    static {
        registerDefaultInstance(AesGcmParamsProto.class, DEFAULT_INSTANCE);
    }

    public static AesGcmParamsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ProtoBuilder2<AesGcmParamsProto> newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public final int getIvSize() {
        return ivSize_;
    }

    public final void setIvSize(int value) {
        ivSize_ = value;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u000b", new Object[]{"ivSize_"});
            case NEW_MUTABLE_INSTANCE:
                return new AesGcmParamsProto();
            case NEW_BUILDER:
                return new ProtoBuilder2<>(DEFAULT_INSTANCE);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            default:
                Parser<AesGcmParamsProto> parser = PARSER;
                if (parser == null) {
                    synchronized (AesGcmParamsProto.class) {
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
}

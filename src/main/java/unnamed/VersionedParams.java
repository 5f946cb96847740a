package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

public final class VersionedParams extends GeneratedMessageLite<VersionedParams, ProtoBuilder2<VersionedParams>> {

    private static final VersionedParams DEFAULT_INSTANCE;

    public static final int PARAMS_FIELD_NUMBER = 2;
    public static final int VERSION_FIELD_NUMBER = 1;
    private static volatile Parser<VersionedParams> PARSER;
    private AesGcmParamsProto params_;
    private int version_;

    static {
        VersionedParams defaultInstance = new VersionedParams();
        DEFAULT_INSTANCE = defaultInstance;
        registerDefaultInstance(VersionedParams.class, defaultInstance);
    }

    public static Parser<VersionedParams> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static ProtoBuilder2<VersionedParams> newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static VersionedParams parseFrom(ByteString input, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input, registry);
    }

    public final void setParams(AesGcmParamsProto value) {
        this.params_ = value;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        Object result;
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                result = (byte) 1;
                break;
            case SET_MEMOIZED_IS_INITIALIZED:
                result = null;
                break;
            case BUILD_MESSAGE_INFO:
                Object[] arr = {"version_", "params_"};
                VersionedParams defaultInstance = DEFAULT_INSTANCE;
                result = newMessageInfo(defaultInstance, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u000b\u0002\t", arr);
                break;
            case NEW_MUTABLE_INSTANCE:
                result = new VersionedParams();
                break;
            case NEW_BUILDER:
                result = new ProtoBuilder2<>(DEFAULT_INSTANCE);
                break;
            case GET_DEFAULT_INSTANCE:
                result = DEFAULT_INSTANCE;
                break;
            default:
                Parser<VersionedParams> cached = PARSER;
                if (cached == null) {
                    synchronized (VersionedParams.class) {
                        cached = PARSER;
                        if (cached == null) {
                            cached = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = cached;
                        }
                    }
                }
                result = cached;
                break;
        }
        return result;
    }

    public final AesGcmParamsProto getParams() {
        AesGcmParamsProto r = this.params_;
        if (r == null) {
            return AesGcmParamsProto.getDefaultInstance();
        }
        return r;
    }

    public final int getVersion() {
        return this.version_;
    }
}

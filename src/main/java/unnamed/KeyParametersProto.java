package unnamed;

public final class KeyParametersProto extends vz2 {
    public static final int KEY_VALUE_FIELD_NUMBER = 3;
    public static final int PARAMS_FIELD_NUMBER = 2;
    private static volatile MessageParser PARSER = null;
    public static final int VERSION_FIELD_NUMBER = 1;
    private static final KeyParametersProto DEFAULT_INSTANCE = new KeyParametersProto();
    private int bitField0_;
    private KeyParamsProto params_;
    private int version_;
    private m90 keyValue_ = m90.b;

    static {
        vz2.u(KeyParametersProto.class, DEFAULT_INSTANCE);
    }

    public static KeyParametersProto fromByteString(m90 bs, vh2 extensionRegistry) {
        return (KeyParametersProto) vz2.s(DEFAULT_INSTANCE, bs, extensionRegistry);
    }

    public static WrappedCloneable2 createBuilder() {
        return (WrappedCloneable2) DEFAULT_INSTANCE.h();
    }

    public final void setKeyValue(BigIntegerBytes bigIntegerBytes) {
        this.keyValue_ = bigIntegerBytes;
    }

    public final void setParams(KeyParamsProto keyParamsProto) {
        this.params_ = keyParamsProto;
        this.bitField0_ |= 1;
    }

    @Override
    public final Object i(int i) {
        switch (gz7.F(i)) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objArr = {"bitField0_", "version_", "params_", "keyValue_"};
                KeyParametersProto keyParametersProto = DEFAULT_INSTANCE;
                return new MessageInfoData(keyParametersProto, "", objArr);
            case 3:
                return new KeyParametersProto();
            case 4:
                return new WrappedCloneable2(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                MessageParser messageParser = PARSER;
                if (messageParser == null) {
                    synchronized (KeyParametersProto.class) {
                        messageParser = PARSER;
                        if (messageParser == null) {
                            messageParser = new MessageParserImpl();
                            PARSER = messageParser;
                        }
                    }
                }
                return messageParser;
            default:
                throw null;
        }
    }

    public final m90 getKeyValue() {
        return this.keyValue_;
    }

    public final KeyParamsProto getParams() {
        KeyParamsProto keyParamsProto = this.params_;
        return keyParamsProto == null ? KeyParamsProto.getDefaultInstance() : keyParamsProto;
    }

    public final int getVersion() {
        return this.version_;
    }
}

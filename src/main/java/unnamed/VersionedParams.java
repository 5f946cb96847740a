package unnamed;

public final class VersionedParams extends LiteMessage {

    private static final VersionedParams DEFAULT_INSTANCE;

    public static final int PARAMS_FIELD_NUMBER = 2;
    public static final int VERSION_FIELD_NUMBER = 1;
    private static volatile MessageParser PARSER;
    private int bitField0_;
    private ParamsMessage params_;
    private int version_;

    static {
        VersionedParams defaultInstance = new VersionedParams();
        DEFAULT_INSTANCE = defaultInstance;
        LiteMessage.registerDefaultInstance(VersionedParams.class, defaultInstance);
    }

    public static MessageParser parser() {
        return DEFAULT_INSTANCE.parserForType();
    }

    public static VersionedParamsBuilder newBuilder() {
        return (VersionedParamsBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static VersionedParams parseFrom(ByteSequence input, ExtensionLookup registry) {
        return (VersionedParams) LiteMessage.parseMessage(DEFAULT_INSTANCE, input, registry);
    }

    public final void setParams(ParamsMessage value) {
        this.params_ = value;
        this.bitField0_ |= 1;
    }

    @Override
    public final Object dynamicMethod(int method) {
        Object result;
        switch (Ordinals.ordinalOf(method)) {
            case 0:
                result = (byte) 1;
                break;
            case 2:
                Object[] arr = {"bitField0_", "version_", "params_"};
                VersionedParams defaultInstance = DEFAULT_INSTANCE;
                result = new MessageSchemaInfo(defaultInstance, "", arr);
                break;
            case 3:
                result = new VersionedParams();
                break;
            case 4:
                result = new VersionedParamsBuilder(DEFAULT_INSTANCE);
                break;
            case 5:
                result = DEFAULT_INSTANCE;
                break;
            case 6:
                MessageParser cached = PARSER;
                if (cached == null) {
                    synchronized (VersionedParams.class) {
                        cached = PARSER;
                        if (cached == null) {
                            cached = new DefaultMessageParser();
                            PARSER = cached;
                        }
                    }
                }
                result = cached;
                break;
            default:
                throw null;
        }
        return result;
    }

    public final ParamsMessage getParams() {
        ParamsMessage r = this.params_;
        if (r == null) {
            return ParamsMessage.getDefaultInstance();
        }
        return r;
    }

    public final int getVersion() {
        return this.version_;
    }
}

package unnamed;

public final class CacheKeyMessage extends vz2 {

    public CacheKeyMessage() {
        this.keyValue_ = m90.b;
    }

    private int version_;

    public final int getVersion() {
        return version_;
    }

    public static final int VERSION_FIELD_NUMBER = 1;

    @Override
    public final Object i(int methodToInvoke) {

        switch (MethodIndex.of(methodToInvoke)) {
            case 3: return new CacheKeyMessage();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);

            case 2: {
                Object[] objects = new Object[2];
                objects[0] = "version_";
                objects[1] = "keyValue_";
                String info = "";
                return new MessageLayout(DEFAULT_INSTANCE, info, objects);
            }


            case 5:
                return DEFAULT_INSTANCE;

            case 6: {
                ny4 localParser = PARSER;
                if (localParser == null) {
                    synchronized (CacheKeyMessage.class) {
                        localParser = PARSER;
                        if (localParser == null) {
                            localParser = new tz2();
                            PARSER = localParser;
                        }
                    }
                }
                return localParser;
            }

            case 0:
                return (byte) 1;
        }

        throw null;
    }

    private static final CacheKeyMessage DEFAULT_INSTANCE = new CacheKeyMessage();

    static {
        vz2.u(CacheKeyMessage.class, DEFAULT_INSTANCE);
    }

    public static ny4 parser() {
        return DEFAULT_INSTANCE.l();
    }

    public static MessageBuilder newBuilder() {
        return (MessageBuilder) DEFAULT_INSTANCE.h();
    }

    public static CacheKeyMessage parseFrom(m90 data, ParseRegistry registry) {
        return (CacheKeyMessage) vz2.s(DEFAULT_INSTANCE, data, registry);
    }

    private static volatile ny4 PARSER;
    private m90 keyValue_;

    public final void setKeyValue(BigIntegerBytes value) {
        keyValue_ = value;
    }

    public final m90 getKeyValue() {
        return keyValue_;
    }

    public static final int KEY_VALUE_FIELD_NUMBER = 3;
}

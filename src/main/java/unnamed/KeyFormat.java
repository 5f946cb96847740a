package unnamed;

public final class KeyFormat extends vz2 {
    public static final int KEY_SIZE_FIELD_NUMBER = 2;
    private static final KeyFormat DEFAULT_INSTANCE = new KeyFormat();
    private static volatile ny4 PARSER;
    public static final int VERSION_FIELD_NUMBER = 3;
    private int keySize_;
    private int version_;

    static {
        vz2.u(KeyFormat.class, DEFAULT_INSTANCE);
    }

    public static KeyFormat parseFrom(m90 data, vh2 extensionRegistry) {
        return (KeyFormat) vz2.s(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static KeyFormatBuilder newBuilder() {
        return (KeyFormatBuilder) DEFAULT_INSTANCE.h();
    }

    public final int getKeySize() {
        return this.keySize_;
    }

    public final int getVersion() {
        return this.version_;
    }

    public final void setKeySize(int value) {
        this.keySize_ = value;
    }

    @Override
    public final Object i(int method) {
        byte b = (byte) 1;
        switch (gz7.F(method)) {
            case 0:
                return Byte.valueOf(b);
            case 2:
                return new pb5(DEFAULT_INSTANCE, "", new Object[]{"keySize_", "version_"});
            case 3:
                return new KeyFormat();
            case 4:
                return new KeyFormatBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                ny4 parser = PARSER;
                if (parser == null) {
                    Class lock = KeyFormat.class;
                    synchronized (lock) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new tz2();
                            PARSER = parser;
                        }
                    }
                }

                return parser;
            default:
                throw null;
        }
    }
}

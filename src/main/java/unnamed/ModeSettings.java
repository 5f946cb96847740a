/*
 * Message type holding one integer mode plus a presence bit. A shared default instance, registered
 * at class load, is the prototype for builders and for the generic operation dispatch.
 */
package unnamed;

public final class ModeSettings extends FilterSource {
    private static final ModeSettings defaultInstance;
    private int bitField;
    private int mode_;

    public static ForwardingWrapper newBuilder() {
        return (ForwardingWrapper) defaultInstance.newMutableCopy();
    }

    public static void setMode(ModeSettings settings, int modeValue) {
        // Stores the value minus one, so a mode of 1 is kept as 0. Bit 1 of bitField marks the
        // mode as set.
        settings.mode_ = modeValue - 1;
        settings.bitField |= 1;
    }

    @Override
    public final Object dynamicMethod(int operation) {
        // Operation codes choose the result: 1 gives byte 1, 3 message info, 4 a new empty
        // instance, 5 a builder over the default, 6 the default itself. Any other code throws.
        if (operation == 1) {
            return (byte) 1;
        }
        if (operation == 3) {
            Object[] messageInfoObjects = new Object[]{"", "", ProtoFieldInfo.info};
            return new RawMessageInfo2(defaultInstance, "", messageInfoObjects);
        }
        if (operation == 4) {
            return new ModeSettings();
        }
        if (operation == 5) {
            return new ForwardingWrapper(defaultInstance);
        }
        if (operation != 6) {
            throw null;
        }
        return defaultInstance;
    }

    static {
        ModeSettings settings = new ModeSettings();
        defaultInstance = settings;
        FilterSource.registerDefaultInstance(ModeSettings.class, settings);
    }
}

/*
 * Message type with an int limit, two ProtoMessageValue fields and a boolean flag, recording in
 * bitField which of them were set; newBuilder starts from the default instance registered at class
 * load.
 */
package unnamed;

import java.util.Objects;

public final class SettingsProto extends ProtoMessage2 {
    private static final SettingsProto DEFAULT_INSTANCE;
    /**
     * Bit 1 marks limit as set, 2 primary, 4 secondary and 8 enabled; setters only ever add bits.
     */
    private int bitField;
    private int limit;
    private ProtoMessageValue primary;
    private ProtoMessageValue secondary;
    private boolean enabled;

    public static SettingsBuilder newBuilder() {
        return (SettingsBuilder)SettingsProto.DEFAULT_INSTANCE.createBuilder();
    }

    static {
        ProtoMessage2.registerDefaultInstance(SettingsProto.class, DEFAULT_INSTANCE = new SettingsProto());
    }

    @Override
    public final Object dynamicMethod(final int n) {
        // Dispatches on n-1: n=1 returns byte 1, n=3 builds RawMessageInfo from the default
        // instance, n=4 a new instance, n=5 a SettingsBuilder over the default instance, n=6 the
        // default instance and n=7 the parser; n=2 and other values return null.
        switch (n - 1) {
            case 0: {
                return (byte) 1;
            }
            case 5: {
                return SettingsProto.DEFAULT_INSTANCE;
            }
            case 4: {
                return new SettingsBuilder(SettingsProto.DEFAULT_INSTANCE);
            }
            case 3: {
                return new SettingsProto();
            }
            case 2: {
                final Object[] array = { "", "", "", "", "" };
                return new RawMessageInfo(SettingsProto.DEFAULT_INSTANCE, "", array);
            }
            case 6: {
                return ProtoMessage2.parserFor(SettingsProto.class);
            }
            default: {
                return null;
            }
        }
    }

    public final boolean hasLimit() {
        return (this.bitField & 0x1) != 0x0;
    }

    public final int getLimit() {
        return this.limit;
    }

    public final void setLimit(final int limit) {
        this.bitField |= 0x1;
        this.limit = limit;
    }

    /**
     * An unset primary reads as ProtoMessageValue's default instance rather than null, and
     * getSecondary behaves the same way.
     */
    public final ProtoMessageValue getPrimary() {
        final ProtoMessageValue primary = this.primary;
        return (primary == null) ? ProtoMessageValue.getDefaultInstance() : primary;
    }

    /**
     * Unlike setSecondary, this setter makes no null check, so a null primary still sets bit 2 and
     * later reads as the default instance.
     */
    public final void setPrimary(final ProtoMessageValue primary) {
        this.primary = primary;
        this.bitField |= 0x2;
    }

    public final boolean hasSecondary() {
        return (this.bitField & 0x4) != 0x0;
    }

    public final ProtoMessageValue getSecondary() {
        final ProtoMessageValue secondary = this.secondary;
        return (secondary == null) ? ProtoMessageValue.getDefaultInstance() : secondary;
    }

    public final void setSecondary(final ProtoMessageValue secondary) {
        Objects.requireNonNull(secondary);
        this.secondary = secondary;
        this.bitField |= 0x4;
    }

    public final boolean hasEnabled() {
        return (this.bitField & 0x8) != 0x0;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final void setEnabled(final boolean enabled) {
        this.bitField |= 0x8;
        this.enabled = enabled;
    }
}

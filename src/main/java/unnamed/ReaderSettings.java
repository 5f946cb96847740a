/*
 * Settings message with a size, two Section values and an enabled flag. Every setter records its
 * field in bitField, so presence can be told apart from a default value. The section getters
 * substitute Section's default instance when a section is unset. Instances, builders and schema
 * info come from dispatch, keyed to a default instance that is registered when the class loads.
 */
package unnamed;

import java.util.Objects;

public final class ReaderSettings extends GeneratedMessage2 {
    /**
     * Presence bits: 1 size, 2 primary, 4 secondary, 8 enabled.
     */
    private int bitField;
    private static final ReaderSettings DEFAULT_INSTANCE;
    private int size;
    private Section primary;
    private Section secondary;
    private boolean enabled;

    static {
        DEFAULT_INSTANCE = new ReaderSettings();
        GeneratedMessage2.registerDefaultInstance(ReaderSettings.class, DEFAULT_INSTANCE);
    }

    /**
     * Builders are created from the registered default instance.
     */
    public static ReaderSettingsBuilder newBuilder() {
        return (ReaderSettingsBuilder) DEFAULT_INSTANCE.newBuilderForType();
    }

    public final void setSize(int size) {
        this.bitField |= 1;
        this.size = size;
    }

    public final void setPrimary(Section primary) {
        this.primary = primary;
        this.bitField |= 2;
    }

    public final void setSecondary(Section secondary) {
        // A null section throws NullPointerException before any field or bit changes.
        Objects.requireNonNull(secondary);
        this.secondary = secondary;
        this.bitField |= 4;
    }

    public final void setEnabled(boolean enabled) {
        this.bitField |= 8;
        this.enabled = enabled;
    }

    @Override
    public final Object dispatch(int op) {
        // Same op mapping as the other messages: 3 schema info, 4 new instance, 5 builder, 6
        // default, 7 parser, anything else null.
        switch (op - 1) {
            case 2:
                Object[] objects = { "", "", "", "", "" };
                return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new ReaderSettings();
            case 4:
                return new ReaderSettingsBuilder(ReaderSettings.DEFAULT_INSTANCE);
            case 5:
                return ReaderSettings.DEFAULT_INSTANCE;
            case 6:
                return GeneratedMessage2.parserFor(ReaderSettings.class);
            default:
                return null;
        }
    }

    /**
     * Presence comes from the bit, not the value, so after setSize(0) hasSize is true and getSize
     * returns 0.
     */
    public final boolean hasSize() {
        return (this.bitField & 1) != 0;
    }

    public final int getSize() {
        return this.size;
    }

    /**
     * Never null: an unset primary reads as the default Section.
     */
    public final Section getPrimary() {
        return (this.primary == null) ? Section.getDefaultInstance() : this.primary;
    }

    public final boolean hasSecondary() {
        return (this.bitField & 4) != 0;
    }

    public final Section getSecondary() {
        return (this.secondary == null) ? Section.getDefaultInstance() : this.secondary;
    }

    public final boolean hasEnabled() {
        return (this.bitField & 8) != 0;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }
}

/*
 * Holds a label, a category and a sub-message, and records which were set as bits in bitField: 1
 * for label, 2 for sub-message, 4 for category. The static block builds one default instance and
 * registers it. builder() and several dispatchMethod codes hand out that instance or objects made
 * from it.
 */
package unnamed;

import java.util.Objects;

public final class SettingsMessage2 extends ProtoMessage2 {

    private static final SettingsMessage2 DEFAULT_INSTANCE;

    private int bitField;
    private EnumValueMessage subMessage;
    private String label = "";
    private String category = "";

    public static SettingsBuilder builder() {
        return (SettingsBuilder) DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public final Object dispatchMethod(int method) {
        // Codes are shifted by one. Code 1 returns byte 1, 3 the message info, 4 a new message, 5
        // a builder, 6 the default instance and 7 a parser. Code 2 and others return null.
        switch (method - 1) {
            case 0: {
                return (byte) 1;
            }
            case 2: {
                return new RawMessageInfo(DEFAULT_INSTANCE,
                        "",
                        new Object[]{"", "", "", ""}
                );
            }
            case 3: {
                return new SettingsMessage2();
            }
            case 4: {
                return new SettingsBuilder(DEFAULT_INSTANCE);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            case 6: {
                return ProtoMessage2.parserFor(SettingsMessage2.class);
            }
            default:
                return null;
        }
    }

    static {
        SettingsMessage2 settingsMessage2 = new SettingsMessage2();
        DEFAULT_INSTANCE = settingsMessage2;
        ProtoMessage2.registerDefaultInstance(SettingsMessage2.class, settingsMessage2);
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(final String value) {
        // The null check runs before bitField changes, so a rejected value leaves the message
        // untouched.
        Objects.requireNonNull(value);
        bitField |= 1;
        label = value;
    }

    public final void setSubMessage(final EnumValueMessage value) {
        // Unlike the string setters, null is accepted here and bit 2 is still set.
        subMessage = value;
        bitField |= 2;
    }

    public final void setCategory(final String value) {
        Objects.requireNonNull(value);
        bitField |= 4;
        category = value;
    }
}

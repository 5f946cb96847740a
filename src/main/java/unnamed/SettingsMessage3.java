/*
 * Protobuf-lite message holding a name, a repeated list of SettingsItem, a number, several boolean
 * flags and a nested details message. A single default instance is created and registered in the
 * static block, and newBuilder and dynamicMethod derive builders, fresh instances and the parser
 * from it. Presence of name, number and one further field is tracked as bits in bitField0, while
 * the boolean flags are read directly.
 */
package unnamed;

public final class SettingsMessage3 extends ProtoMessage2 {
    private static final SettingsMessage3 DEFAULT_INSTANCE;
    /**
     * Presence bits: 1 for name, 8 for number, 64 for the field reported by hasExtra; only setName
     * sets a bit here.
     */
    private int bitField0;
    private String name;
    private ProtoList items;
    private int number;
    private boolean active;
    private boolean visible;
    private SettingsDetails details;
    private boolean paused;
    private boolean legacyFlag;

    public SettingsMessage3() {
        this.name = "";
        // Starts as the shared empty list; setItem swaps in a writable list before its first
        // write.
        this.items = EmptyProtoList.INSTANCE;
    }

    static {
        // Must run before newBuilder or dynamicMethod can be used, since both read
        // DEFAULT_INSTANCE.
        DEFAULT_INSTANCE = new SettingsMessage3();
        ProtoMessage2.registerDefaultInstance(SettingsMessage3.class, DEFAULT_INSTANCE);
    }

    public static SettingsMessage3Builder newBuilder() {
        return (SettingsMessage3Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Switches on method minus one: 1 returns byte 1, 3 the schema info, 4 a new message, 5 a
        // builder, 6 the default instance and 7 a parser, while 2 and any other value return null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = new Object[]{"", "", "", "", SettingsItem.class, "", "", "", "", ""};
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new SettingsMessage3();
            case 4:
                return new SettingsMessage3Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                return ProtoMessage2.newParser(SettingsMessage3.class);
            default:
                return null;
        }
    }

    public final boolean hasName() {
        boolean result;
        if ((this.bitField0 & 1) != 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Returns the empty string, not null, when unset; hasName tells unset apart from set-to-empty.
     */
    public final String getName() {
        return this.name;
    }

    public final ProtoList getItemList() {
        return this.items;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final SettingsItem getItem(int index) {
        return (SettingsItem) this.items.get(index);
    }

    public final boolean hasNumber() {
        boolean result;
        if ((this.bitField0 & 8) != 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public final int getNumber() {
        return this.number;
    }

    public final SettingsDetails getDetails() {
        SettingsDetails details = this.details;
        // An unset details field reads as the shared default instance, so callers never get null.
        if (details == null) {
            details = SettingsDetails.getDefaultInstance();
        }

        return details;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final boolean hasExtra() {
        boolean result;
        if ((this.bitField0 & 64) != 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setName(String name) {
        // Marks name as present even when it is set to the empty string.
        this.bitField0 |= 1;
        this.name = name;
    }

    public final void setItem(int index, SettingsItem item) {
        ProtoList items = this.items;
        if (!((AbstractProtoList) items).mutable) {
            // A list that is not mutable, such as the initial empty one, is first replaced by
            // withCapacity's result sized to twice the current count; for example, 3 items asks
            // for 6.
            items = items.withCapacity(items.size() << 1);
            this.items = items;
        }

        items.set(index, item);
    }
}

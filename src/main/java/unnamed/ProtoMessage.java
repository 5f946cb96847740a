/*
 * Message type built on GeneratedMessage2: a shared default instance is registered when the class
 * loads, and dynamicMethod answers requests for schema info, new instances, builders, the default
 * instance and a parser. Bits 1, 2 and 4 of bits record presence for hasPrimary, hasSecondary and
 * hasTertiary. Alongside them the message holds a kind stored as an index, a flag, a string, and a
 * repeated list that starts as the shared empty list.
 */
package unnamed;

public final class ProtoMessage extends GeneratedMessage2 {
    private static final ProtoMessage DEFAULT_INSTANCE;
    private int bits;
    private int kind;
    private boolean wcFlag = false;
    private String text = "";
    private ProtoList items = ProtoLists.EMPTY;

    static {
        ProtoMessage instance = new ProtoMessage();
        DEFAULT_INSTANCE = instance;
        // The instance is registered with the base class under ProtoMessage.class while the class
        // is being loaded.
        GeneratedMessage2.registerDefaultInstance(ProtoMessage.class, instance);
    }

    public static ProtoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Maps stored index 0-6 to numbers 1-7; any other stored value maps to 0, which is returned as
     * 1, so an unknown kind reads the same as index 0. For example, kind 3 gives 4 and kind 9
     * gives 1.
     */
    public final int getKindNumber() {
        byte number;
        switch (this.kind) {
            case 0:
                number = 1;
                break;
            case 1:
                number = 2;
                break;
            case 2:
                number = 3;
                break;
            case 3:
                number = 4;
                break;
            case 4:
                number = 5;
                break;
            case 5:
                number = 6;
                break;
            case 6:
                number = 7;
                break;
            default:
                number = 0;
        }

        return number == 0 ? 1 : number;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Dispatch is on method minus 1: method 3 returns schema info, 4 a new empty message, 5 a
        // builder over the default, 6 the default instance and 7 the parser. Any other value,
        // including 1 and 2, returns null.
        switch (method - 1) {
            case 2:
                Object[] objects = new Object[]{"", "", FieldVerifier.INSTANCE, "", "", ""};
                ProtoMessage defaultInstance = DEFAULT_INSTANCE;
                return new fi8(defaultInstance, "", objects);
            case 3:
                return new ProtoMessage();
            case 4:
                return new ProtoMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                return GeneratedMessage2.parserFor(ProtoMessage.class);
            default:
                return null;
        }
    }

    /**
     * Presence comes from bit 1 of bits, not from the field's value.
     */
    public final boolean hasPrimary() {
        boolean result;
        if ((this.bits & 1) != 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public final boolean hasSecondary() {
        boolean result;
        if ((this.bits & 2) != 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public final String getText() {
        return this.text;
    }

    public final boolean hasTertiary() {
        boolean result;
        if ((this.bits & 4) != 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public final boolean getFlag() {
        return this.wcFlag;
    }

    public final ProtoList getItems() {
        return this.items;
    }

    public final int getItemCount() {
        // Returns 0 while items is still the shared empty list.
        return this.items.size();
    }
}

/* Wire enum whose numbers this app version does not know: every number reads as UNRECOGNIZED. */
package dramerex;

public enum UnknownWireEnum {
    UNRECOGNIZED(-1);

    public final int number;

    UnknownWireEnum(int number) {
        this.number = number;
    }

    /** The known constant with this number, or null. */
    public static UnknownWireEnum forNumber(int number) {
        for (UnknownWireEnum value : values()) {
            if (value != UNRECOGNIZED && value.number == number) return value;
        }
        return null;
    }
}

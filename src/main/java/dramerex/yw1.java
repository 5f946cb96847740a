/* Wire enum whose numbers this app version does not know: every number reads as UNRECOGNIZED. */
package dramerex;

public enum yw1 {
    UNRECOGNIZED(-1);

    public final int number;

    yw1(int number) {
        this.number = number;
    }

    /** The known constant with this number, or null. */
    public static yw1 a(int number) {
        for (yw1 value : values()) {
            if (value != UNRECOGNIZED && value.number == number) return value;
        }
        return null;
    }
}

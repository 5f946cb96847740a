package unnamed;

/**
 * ZERO is always 0; loading this class also runs ConstantType.values().
 */
public abstract class EnumConstants {
    public static final int ZERO;

    static {
        ZERO = 0;
        // Loads the enum class together with this one.
        ConstantType.values();
    }
}

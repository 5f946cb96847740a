/*
 * Holds one static boolean flag, created once when the class loads, defaulting to false.
 */
package unnamed;

public final class ExperimentFlags {
    public static final BooleanFlag darkeningFlag;

    static {
        darkeningFlag =
                FlagFactory.instance.booleanFlag("45850581", false);
    }
}

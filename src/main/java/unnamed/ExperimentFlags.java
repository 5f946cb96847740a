package unnamed;

public final class ExperimentFlags {
    public static final FlagHandle darkeningFlag;

    static {
        // Created once at class load, with a default of false.
        darkeningFlag =
                FlagProvider.instance.create("45850581", false);
    }
}

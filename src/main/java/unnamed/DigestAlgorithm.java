/*
 * Named digest-algorithm values, each wrapping a name string that toString returns unchanged.
 * Besides the three constants, the public constructor accepts any name.
 */
package unnamed;

public final class DigestAlgorithm {

    public static final DigestAlgorithm SHA256 = new DigestAlgorithm("SHA256");
    public static final DigestAlgorithm SHA384 = new DigestAlgorithm("SHA384");
    public static final DigestAlgorithm SHA512 = new DigestAlgorithm("SHA512");

    /**
     * Returned as-is by toString.
     */
    public final String name;

    public DigestAlgorithm(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return name;
    }
}

/* Rejects embedded data whose structure is not one that is safely understood. */
package unnamed;

public abstract class FormatErrors {
    /** Always throws; RtfRichDocument drops such an embedded object and goes on. */
    public static void throwUnsupported() {
        throw new GeneralSecurityFailure("Unsupported embedded object structure");
    }
}

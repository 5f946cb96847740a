// Stand-in for the billing library's pending-purchases option (not served): the flags of the supported kinds.
package unnamed;

public final class PendingPurchasesOption {
    public final byte flags;

    public PendingPurchasesOption(byte flags) {
        this.flags = flags;
    }
}

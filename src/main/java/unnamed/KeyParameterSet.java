// A key scheme's parameter set: its base size, extra size and variant flag, from which key lengths follow.
package unnamed;

public final class KeyParameterSet {
    public final short baseSize;
    public final int extraSize;
    public final boolean variantFlag;

    public KeyParameterSet(short baseSize, int extraSize, boolean variantFlag) {
        this.baseSize = baseSize;
        this.extraSize = extraSize;
        this.variantFlag = variantFlag;
    }
}

/*
 * A boolean value on top of i0, with two shared instances. Any nonzero byte counts as true, and
 * TRUE stores -1.
 */
package unnamed;

public final class BooleanValue extends i0 {
    public static final BooleanValue FALSE;
    public static final BooleanValue TRUE;
    public final byte value;

    static {
        new n(BooleanValue.class, (byte) 2);
        FALSE = new BooleanValue((byte) 0);
        TRUE = new BooleanValue((byte) -1);
    }

    public BooleanValue(byte b) {
        this.value = b;
    }

    @Override // unnamed.i0
    public final i0 H() {
        if (isTrue()) {
            return TRUE;
        }
        return FALSE;
    }

    public final boolean isTrue() {
        return this.value != 0;
    }

    @Override // unnamed.i0
    public final boolean x(i0 other) {
        if (!(other instanceof BooleanValue)) {
            return false;
        }
        // Equality and hashCode use the truth value, not the raw byte, so bytes 1 and -1 compare
        // equal and both hash to 1.
        return isTrue() == ((BooleanValue) other).isTrue();
    }

    @Override // unnamed.i0
    public final void z(fq8 out, boolean withTag) {
        out.K(1, withTag);
        out.E(1);
        // The raw byte is passed on unchanged, so an instance holding 1 passes 1 while TRUE passes
        // -1.
        out.C(this.value);
    }

    @Override
    public final int hashCode() {
        return isTrue() ? 1 : 0;
    }

    @Override
    public final String toString() {
        return isTrue() ? "TRUE" : "FALSE";
    }
}

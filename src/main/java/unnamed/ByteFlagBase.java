// A byte value with a flag telling whether it is present.
package unnamed;

public class ByteFlagBase {
    public final byte value;
    public final boolean isValuePresent;

    public ByteFlagBase(byte value, boolean isValuePresent) {
        this.value = value;
        this.isValuePresent = isValuePresent;
    }
}

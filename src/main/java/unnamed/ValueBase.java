// Base of the small immutable value holders; flag is what the subclass passes up (false by default).
package unnamed;

public abstract class ValueBase {
    public final boolean flag;

    public ValueBase() {
        this(false);
    }

    public ValueBase(boolean flag) {
        this.flag = flag;
    }
}

// Base of the named options: a key, its value and whether the option is shown.
package unnamed;

public abstract class OptionBase {
    public final String key;
    public final Object value;
    public final boolean visibility;

    protected OptionBase(String key, Object value, boolean visibility) {
        this.key = key;
        this.value = value;
        this.visibility = visibility;
    }

    protected OptionBase() {
        this(null, null, false);
    }
}

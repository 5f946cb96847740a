// A value under a name, with a flag that the subclass gives it.
package unnamed;

public class NamedValue {
    public final String name;
    public final Object value;
    public final boolean flag;

    public NamedValue(String name, Object value, boolean flag) {
        this.name = name;
        this.value = value;
        this.flag = flag;
    }
}

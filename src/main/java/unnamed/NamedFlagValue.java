/*
 * NamedValue subclass that only forwards a name, value and flag to its parent.
 */
package unnamed;

public final class NamedFlagValue extends NamedValue {
    public NamedFlagValue(String name, Object value, boolean flag) {
        super(name, value, flag);
    }
}

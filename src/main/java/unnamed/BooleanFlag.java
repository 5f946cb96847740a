// A named boolean flag and the value it has when nothing sets it; made by FlagFactory.
package unnamed;

public final class BooleanFlag {
    public final String name;
    public final boolean defaultValue;

    BooleanFlag(String name, boolean defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}

// A named, typed key of a log record; the two flags are given by the key's declaration.
package unnamed;

public final class LogKey {
    public final String name;
    public final Class type;
    public final boolean flag1;
    public final boolean flag2;

    public LogKey(String name, Class type, boolean flag1, boolean flag2) {
        this.name = name;
        this.type = type;
        this.flag1 = flag1;
        this.flag2 = flag2;
    }

    @Override
    public String toString() {
        return name;
    }
}

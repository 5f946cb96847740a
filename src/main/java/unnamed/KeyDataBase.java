// Base of the key material holders: whether the key is private, and the name of its parameter set.
package unnamed;

public abstract class KeyDataBase {
    public final boolean isPrivate;
    public final String name;

    public KeyDataBase(boolean isPrivate, String name) {
        this.isPrivate = isPrivate;
        this.name = name;
    }
}

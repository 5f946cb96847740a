// A type that is identified by a Class key.
package unnamed;

public abstract class ClassKeyedBase {
    public final Class key;

    public ClassKeyedBase(Class key) {
        this.key = key;
    }
}

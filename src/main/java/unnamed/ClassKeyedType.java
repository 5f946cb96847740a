/*
 * A concrete ClassKeyedBase keyed by a Class, adding nothing beyond the base constructor.
 */
package unnamed;

public final class ClassKeyedType extends ClassKeyedBase {
    public ClassKeyedType(Class key) {
        super(key);
    }
}

/*
 * Wraps a Java Class in a KClassRef; all three entry points end in kotlinClass, so each call
 * builds a new wrapper.
 */
package unnamed;

/** Makes the class references that view-model lookups take. */
public final class ClassReferences {
    private ClassReferences() {
    }

    public static <T> KClassRef<T> kotlinClass(Class<T> jClass) {
        return new KClassRef<>(jClass);
    }

    public static <T> KClassRef<T> getOrCreateKotlinClass(Class<T> jClass) {
        return kotlinClass(jClass);
    }

    public static <T> KClassRef<T> getKotlinClass(Class<T> jClass) {
        return kotlinClass(jClass);
    }
}

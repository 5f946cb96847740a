package unnamed;

/** A class as the view-model lookups name it: its Java class and its qualified name. */
public final class KClassRef<T> {
    public final Class<T> jClass;

    public KClassRef(Class<T> jClass) {
        this.jClass = jClass;
    }

    /** The canonical name; null for local and anonymous classes, which cannot key a store. */
    public String getQualifiedName() {
        return jClass.getCanonicalName();
    }
}

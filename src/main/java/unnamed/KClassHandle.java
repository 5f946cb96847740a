package unnamed;

/** A class as the editors' view-model lookups name it (see KClassRef): Java class and names. */
public final class KClassHandle<T> {
    public final Class<T> jClass;

    public KClassHandle(Class<T> jClass) {
        this.jClass = jClass;
    }

    /** The canonical name; null for local and anonymous classes, which cannot key a store. */
    public String qualifiedName() {
        return jClass.getCanonicalName();
    }

    public String getQualifiedName() {
        return qualifiedName();
    }

    public String canonicalName() {
        return qualifiedName();
    }
}

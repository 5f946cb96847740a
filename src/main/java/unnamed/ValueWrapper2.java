package unnamed;

/** Hands out a value on demand (a provider of one component or set of components). */
public interface ValueWrapper2 {
    Object get();
}

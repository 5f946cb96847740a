package unnamed;

// Implementers name it get, or evaluate with the holder of the values it is made from; each form calls the other.
public interface ValueProvider {
    default Object get() {
        return evaluate(null);
    }

    default Object evaluate(HolderSource source) {
        return get();
    }
}

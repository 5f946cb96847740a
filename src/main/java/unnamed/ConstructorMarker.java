package unnamed;

/** Marks the synthetic constructors that take it (always passed as null); never created. */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}

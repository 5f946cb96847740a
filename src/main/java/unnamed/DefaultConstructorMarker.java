package unnamed;

/** Marks the synthetic constructors that take it (always passed as null); never created. */
public final class DefaultConstructorMarker {
    private DefaultConstructorMarker() {
    }
}

package unnamed;

/** Thrown when an embedded object or key structure is not supported (unchecked). */
public final class GeneralSecurityFailure extends RuntimeException {
    public GeneralSecurityFailure() {
    }

    public GeneralSecurityFailure(String message) {
        super(message);
    }
}

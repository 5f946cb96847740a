/* Throws for an argument that fails a check. */
package unnamed;

public final class ValidationErrors {
    private ValidationErrors() {
    }

    public static void throwEmptyIllegalArgument() {
        throw new IllegalArgumentException();
    }
}

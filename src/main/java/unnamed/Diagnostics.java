/* Failures of internal consistency: an argument that no caller may pass, or a state that cannot occur. */
package unnamed;

public abstract class Diagnostics {
    /** Always throws: the argument is not one the method accepts. */
    public static void warn(String message) {
        throw new IllegalArgumentException(message);
    }

    /** Always throws: the object is in a state that should not be possible. */
    public static void reportInconsistent(Object state, String message) {
        throw new IllegalStateException(message + state);
    }
}

/* Turns the cause of a corrupted store into the value to go on with. */
package unnamed;

public interface CorruptionCallback {
    Object invokeFunction(CorruptionCause cause);
}

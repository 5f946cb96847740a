/* Turns the cause of a corrupted store into the value to continue with. */
package unnamed;

public interface CauseHandler {
    Object invoke(CorruptionCause cause);
}

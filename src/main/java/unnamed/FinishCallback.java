/* Told that loading has finished, with the result, so it can finish if the result is still the one it waits for. */
package unnamed;

public interface FinishCallback {
    void finishIfMatch(TypedHolder result);
}

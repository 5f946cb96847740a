/*
 * Reports how an operation ended: cancelled, failed with a message, or succeeded with a string.
 */
package unnamed;

public interface ResultCallback {
    void cancelled();

    void failure(String str);

    void success(String str);
}

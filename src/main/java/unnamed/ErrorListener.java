/* Told of an error that a task met. */
package unnamed;

public interface ErrorListener {
    void onError(Exception e);
}

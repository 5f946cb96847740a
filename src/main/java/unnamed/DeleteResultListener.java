/* Told whether a delete succeeded. */
package unnamed;

public interface DeleteResultListener {
    void onResult(boolean deleted);
}

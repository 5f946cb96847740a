/* Told when a task completes; each implementer overrides the form its task reports through. */
package unnamed;

public interface CompletionListener {
    default void onComplete(Result2 result) {
    }

    default Object onComplete(CompletionEvent event) {
        return null;
    }

    default void onComplete(Object result, Object error, int status) {
    }
}

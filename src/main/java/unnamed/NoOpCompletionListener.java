/*
 * CompletionListener whose onComplete ignores the result it receives.
 */
package unnamed;

public final class NoOpCompletionListener implements CompletionListener {
    @Override // unnamed.CompletionListener
    public final void onComplete(Result2 result) {
    }
}

/* Receives the WebView start-up report once the provider has started. */
package unnamed;

public interface StartUpCallback {
    void onResult(StartUpResult result);
}

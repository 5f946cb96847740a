/*
 * WebChromeClient shared by several viewer screens. viewerType selects which class the viewer
 * object is cast to and how it reacts. Console messages are consumed for types 2 and 4 and passed
 * to the default handling for all others. On progress, each type first checks
 * WebViewScripts.isValid, then applies its own threshold: 99 for cloud files, exactly 100 for
 * cloud office, 95 plus contentReady for HWP, and 100 plus a pending flag for the e-book
 * WebFragment, which is the default.
 */
package unnamed;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;
import net.telrario.officereader.ui.activities.ViewCloudOfficeActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.epub.EBookWebViewHost;
import net.telrario.officereader.ui.activities.epub.WebFragment;

public final class ViewerChromeClient extends WebChromeClient {
    public final Object viewer;
    /**
     * Chooses the branch in both callbacks and the class that viewer is cast to. Any value outside
     * 0 to 4 is treated as a WebFragment.
     */
    public final byte viewerType;

    public ViewerChromeClient(byte viewerType, Object viewer) {
        this.viewerType = viewerType;
        this.viewer = viewer;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        switch (this.viewerType) {
            // Type 2 has no return or break, so it falls through into type 4. Both therefore
            // return true for every console message, whatever its level.
            case (byte) 2:
                if (!(consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR)) {
                    consoleMessage.messageLevel();
                    ConsoleMessage.MessageLevel messageLevel = ConsoleMessage.MessageLevel.WARNING;
                }
            case (byte) 4:
                return true;
            default:
                return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        switch (this.viewerType) {
            case (byte) 0:
                ViewCloudFilesActivity viewCloudFilesActivity = (ViewCloudFilesActivity) this.viewer;
                // Runs on every progress report at or above 99, so showLoadingView(false) can be
                // called more than once per load.
                if (WebViewScripts.isValid(webView) && newProgress >= 99) {
                    viewCloudFilesActivity.active = viewCloudFilesActivity.isViewAlive();
                    viewCloudFilesActivity.showLoadingView(false);
                    return;
                }
                return;
            case (byte) 1:
                ViewCloudOfficeActivity viewCloudOfficeActivity = (ViewCloudOfficeActivity) this.viewer;
                if (WebViewScripts.isValid(webView) && !viewCloudOfficeActivity.isFinishing()) {
                    // Only a full 100 marks the screen active, unlocks rotation, attaches a
                    // PageLoadWebClient and reports the content ready.
                    if (newProgress == 100) {
                        viewCloudOfficeActivity.active = !viewCloudOfficeActivity.isFinishing() && !viewCloudOfficeActivity.isDestroyed();
                        viewCloudOfficeActivity.unlockScreenRotationAfterFileLoading();
                        WebViewScripts.attach(viewCloudOfficeActivity.webView, new PageLoadWebClient((byte) 3, viewCloudOfficeActivity));
                        viewCloudOfficeActivity.onViewerContentReady();
                        return;
                    }
                    // Any report below 100 clears active and resets the scroll state, so a reload
                    // returns to the not-ready state until it finishes again.
                    viewCloudOfficeActivity.active = false;
                    viewCloudOfficeActivity.resetScrollState();
                    return;
                }
                return;
            case (byte) 2:
                if (WebViewScripts.isValid(webView)) {
                    ((ViewDjvuActivity) this.viewer).isFinishing();
                    return;
                }
                return;
            case (byte) 3:
                if (WebViewScripts.isValid(webView)) {
                    ((ViewFb2Activity) this.viewer).isFinishing();
                    return;
                }
                return;
            case (byte) 4:
                ViewHwpActivity viewHwpActivity = (ViewHwpActivity) this.viewer;
                // The loading view is hidden only once the activity has set contentReady, even
                // when progress is already at 95 or above.
                if (WebViewScripts.isValid(webView) && !viewHwpActivity.isFinishing() && newProgress >= 95 && viewHwpActivity.documentReady) {
                    viewHwpActivity.showLoadingView(false);
                    return;
                }
                return;
            default:
                WebFragment webFragment = (WebFragment) this.viewer;
                // The flag is cleared before the host is called, so repeated 100% reports for one
                // load notify the host only once. It is cleared even when the activity is not an
                // EBookWebViewHost.
                if (WebViewScripts.isValid(webView) && newProgress >= 100 && webFragment.contentReady) {
                    webFragment.contentReady = false;
                    androidx.fragment.app.FragmentActivity activity = webFragment.getActivity();
                    if (activity instanceof EBookWebViewHost) {
                        ((EBookWebViewHost) activity).onEBookWebViewPageFinished(webFragment.pageIndex, webView);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}

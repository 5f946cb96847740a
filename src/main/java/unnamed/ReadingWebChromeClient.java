// Chrome client of an app-owned web page (kind 5: the office editor page): its console output is not passed on.
package unnamed;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class ReadingWebChromeClient extends WebChromeClient {
    public final byte kind;

    public ReadingWebChromeClient(byte kind) {
        this.kind = kind;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return true;
    }
}

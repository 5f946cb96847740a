// The chrome client of the editor and preview pages: their console output (which may quote document text) is consumed,
// not written to the log.
package unnamed;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class WebChromeClientCompat extends WebChromeClient {
    public final byte kind;
    public final Object owner;

    public WebChromeClientCompat(byte kind) {
        this.kind = kind;
        this.owner = null;
    }

    public WebChromeClientCompat(Object owner) {
        this.kind = -1;
        this.owner = owner;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return true;
    }
}

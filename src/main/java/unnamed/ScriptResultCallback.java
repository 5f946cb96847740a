// A viewer page's script answered after loading: the load counts as done if it is still the current one (UDF, notebook 2, PGN 3, RTF 4).
package unnamed;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;
import net.telrario.officereader.ui.activities.ViewUdfActivity;

public final class ScriptResultCallback implements ValueCallback<String> {
    public final PageLoadWebClient client;
    public final WebView view;
    public final int generation;
    public final String url;
    public final byte kind;

    public ScriptResultCallback(PageLoadWebClient client, int generation, String url, byte kind) {
        this.client = client;
        this.view = null;
        this.generation = generation;
        this.url = url;
        this.kind = kind;
    }

    // The UDF page's line spacing is applied.
    public ScriptResultCallback(PageLoadWebClient client, WebView view, int generation) {
        this.client = client;
        this.view = view;
        this.generation = generation;
        this.url = null;
        this.kind = 0;
    }

    @Override
    public void onReceiveValue(String value) {
        switch (kind) {
            case 2:
                ((ViewIpynbActivity) client.host).setDocumentLoaded(generation, url);
                return;
            case 3:
                ((ViewPgnActivity) client.host).onDocumentLoaded(generation, url);
                return;
            case 4:
                ((ViewRtfActivity) client.host).applyDarkModeAndSpacing(generation, url);
                return;
            default:
                ViewUdfActivity udf = (ViewUdfActivity) client.host;
                if (udf.isCurrentLoad(generation)) {
                    udf.setContentEnabled(true);
                    // The load ends here: the loading view goes, rotation unlocks, reading options become usable.
                    udf.showLoadingView(false);
                }
        }
    }
}

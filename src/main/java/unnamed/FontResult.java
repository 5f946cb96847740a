/* Result of a downloadable-font request: a status code and the font file's URI. */
package unnamed;

import android.net.Uri;

public final class FontResult {
    public final int resultCode;
    public final Uri uri;
    public final int ttcIndex;
    public final int weight;
    public final boolean italic;

    public FontResult(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
        this.uri = uri;
        this.ttcIndex = ttcIndex;
        this.weight = weight;
        this.italic = italic;
        this.resultCode = resultCode;
    }
}

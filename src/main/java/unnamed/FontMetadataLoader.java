/* Loads the emoji font through a downloadable-font request and reports its metadata to a callback. */
package unnamed;

import android.content.Context;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

public final class FontMetadataLoader {
    public final Object lock = new Object();
    public final Context context;
    public final FontRequest request;
    public LoadCallback callback;

    public FontMetadataLoader(Context context, FontRequest request, LoadCallback callback) {
        this.context = context.getApplicationContext();
        this.request = request;
        this.callback = callback;
    }

    /** The first font of the request; a failed request gives its status code with no URI. */
    public final FontResult fetchFont() throws Exception {
        FontsContractCompat.FontFamilyResult family = FontsContractCompat.fetchFonts(context, null, request);
        if (family.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            return new FontResult(null, 0, 400, false, family.getStatusCode() == 1 ? 2 : 1);
        }
        FontsContractCompat.FontInfo[] fonts = family.getFonts();
        if (fonts == null || fonts.length == 0) {
            return new FontResult(null, 0, 400, false, 1);
        }
        FontsContractCompat.FontInfo font = fonts[0];
        return new FontResult(font.getUri(), font.getTtcIndex(), font.getWeight(), font.isItalic(), font.getResultCode());
    }

    /** Drops the callback so nothing more is reported. */
    public final void release() {
        synchronized (lock) {
            callback = null;
        }
    }
}

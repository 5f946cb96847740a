/*
 * Receives the outcome of a font lookup, records it in the shared FontState and forwards it to the
 * FontResultListener; both paths set fontResolved before the listener is called.
 */
package unnamed;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

public final class FontRetrievalCallback extends ResourcesCompat.FontCallback {

    public final FontResultListener listener;
    public final FontState state;

    public FontRetrievalCallback(FontState state, FontResultListener listener) {
        super();
        this.state = state;
        this.listener = listener;
    }

    @Override
    public final void onFontRetrieved(final Typeface typeface) {
        FontState state = this.state;
        // The retrieved typeface is restyled with state.style, and that styled typeface is both
        // cached in state and sent to the listener.
        Typeface styledTypeface = state.typeface = Typeface.create(typeface, state.style);
        state.fontResolved = true;
        this.listener.notifyTypeface(styledTypeface, false);
    }

    @Override
    public final void onFontRetrievalFailed(final int reason) {
        this.state.fontResolved = true;
        this.listener.notifyFailure(reason);
    }
}

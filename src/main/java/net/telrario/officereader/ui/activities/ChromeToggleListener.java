package net.telrario.officereader.ui.activities;

import java.util.function.BooleanSupplier;

/**
 * Whether the reading chrome may hide and show itself: only on a loaded document with no text
 * selection and no open search. Kind 1 is the comic viewer, 4 the FB2 viewer.
 */
public final class ChromeToggleListener implements BooleanSupplier {
    public final BaseViewerActivity activity;
    public final byte kind;

    public ChromeToggleListener(BaseViewerActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        if (activity.isFinishing() || activity.isDestroyed() || activity.isTextSelected) return false;
        if (kind == 1) {
            ViewComicActivity comic = (ViewComicActivity) activity;
            return comic.documentReady && !comic.binding.appbar.searchview.isSearchOpen;
        }
        ViewFb2Activity fb2 = (ViewFb2Activity) activity;
        return fb2.documentLoaded && fb2.contentReady && !fb2.binding.appbar.searchview.isSearchOpen;
    }
}

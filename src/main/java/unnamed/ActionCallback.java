package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.activities.ViewOfficeActivity;

// Conditions of the office viewer. Kind 0: scrolling may hide or show the reading chrome (the
// document is ready, nothing is selected, search is closed, the scrollbar is not dragged).
// Kind 1: the tablet footer's quick action may run (the document is ready).
public final class ActionCallback implements BooleanSupplier {
    public final ViewOfficeActivity activity;
    public final byte kind;

    public ActionCallback(ViewOfficeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        ViewOfficeActivity a = activity;
        if (a.isFinishing() || a.isDestroyed() || !a.isDocumentReady()) return false;
        if (kind == 1) return true;
        return !a.hasSelection()
                && (a.binding == null || !a.binding.appbar.searchview.isSearchOpen)
                && (a.readingScrollHandle == null || !a.readingScrollHandle.isDragging());
    }
}

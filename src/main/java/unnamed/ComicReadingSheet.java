package unnamed;

import android.content.Context;

// The comic reading options' bottom sheet; remembers the sheet's own width for leaving spread mode.
public final class ComicReadingSheet extends DialogHandle {
    public final int defaultWidth;

    public ComicReadingSheet(Context context) {
        super(context);
        defaultWidth = getBehavior().getMaxWidth();
    }
}

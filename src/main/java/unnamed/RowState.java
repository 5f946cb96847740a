package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

// Selection state of one list row, kept in the row's tag: the flags, the icon settings to restore,
// the row's own background and the cached detail texts.
public final class RowState {
    public final Drawable defaultBackground;
    public boolean active;
    public boolean available;
    public boolean selected;
    public int savedVisibility = View.VISIBLE;
    public int savedImportance = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO;
    public boolean hasMetadata;
    public CharSequence detailText = "";
    public CharSequence selectedDetailText = "";
    public CharSequence description = "";
    public CharSequence selectedDescription = "";

    public RowState(View itemView) {
        defaultBackground = itemView.getBackground();
    }
}

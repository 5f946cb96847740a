/*
 * Parcelable state for a view. CREATOR comes from SavedStateCreator, and the Parcel constructor
 * passes the class loader to BaseSavedState for reading.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/** Saved view state carrying a position, a scroll offset and a nested child state. */
public final class ViewSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<ViewSavedState> CREATOR =
            new SavedStateCreator((byte) 14);

    public Parcelable childState;
    public int position;
    public int scrollOffset;

    public ViewSavedState(Parcelable superState) { super(superState); }

    public ViewSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // These values follow the superclass data in the order position, scroll offset, child
        // state. A reader must take them back in that same order.
        out.writeInt(position);
        out.writeInt(scrollOffset);
        out.writeParcelable(childState, flags);
    }
}

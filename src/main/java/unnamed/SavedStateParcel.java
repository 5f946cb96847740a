/*
 * Saved view state that carries one extra Parcelable after the superclass state, written and read
 * in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public final class SavedStateParcel extends AbsSavedState {
    public static final Parcelable.Creator<SavedStateParcel> CREATOR;
    public Parcelable parcelable;

    static {
        CREATOR = new SavedStateCreator((byte) 8);
    }

    /**
     * The parcelable field stays null here until assigned.
     */
    public SavedStateParcel(Parcelable parcelable) {
        super(parcelable);
    }

    public SavedStateParcel(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        ClassLoader loader = classLoader;
        if (classLoader == null) {
            // Without a loader, the one that loaded RecyclerView's LayoutManager unmarshals the
            // nested state.
            loader = androidx.recyclerview.widget.RecyclerView.LayoutManager.class.getClassLoader();
        }

        this.parcelable = parcel.readParcelable(loader);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int n) {
        super.writeToParcel(parcel, n);
        // Must follow the superclass write, mirroring the read order in the parcel constructor.
        parcel.writeParcelable(this.parcelable, 0);
    }
}

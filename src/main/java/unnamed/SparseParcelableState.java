/*
 * Saved view state that carries a SparseArray of Parcelables keyed by int. It is written after the
 * superclass state as a count, then a key array, then a value array.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.customview.view.AbsSavedState;

public final class SparseParcelableState extends AbsSavedState {
    public SparseArray items;

    /**
     * Reads in the order writeToParcel writes. readIntArray needs an array of the written length,
     * so the size is read first.
     */
    public SparseParcelableState(Parcel input, ClassLoader loader) {
        super(input, loader);
        int size = input.readInt();
        int[] keys = new int[size];
        input.readIntArray(keys);
        Parcelable[] values = input.readParcelableArray(loader);
        items = new SparseArray(size);
        for (int i = 0; i < size; i++) {
            items.append(keys[i], values[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Null items is written as size 0, so restoring yields an empty array rather than null.
        int size = items != null ? items.size() : 0;
        dest.writeInt(size);
        int[] keys = new int[size];
        Parcelable[] values = new Parcelable[size];
        for (int i = 0; i < size; i++) {
            keys[i] = items.keyAt(i);
            values[i] = (Parcelable) items.valueAt(i);
        }
        dest.writeIntArray(keys);
        dest.writeParcelableArray(values, flags);
    }

    public SparseParcelableState(Parcelable superState) {
        super(superState);
    }

    public static final Parcelable.Creator<SparseParcelableState> CREATOR = new SavedStateCreator((byte)3);
}

// Parcelable creator of the saved view states; kind picks the state class (3: SparseParcelableState, 8: SavedStateParcel, 11: TextInputSavedState, 14: ViewSavedState).
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * kind is fixed per instance and picks the class in both methods; a kind with no case throws
 * IllegalStateException instead of returning null.
 */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    public final byte kind;

    public SavedStateCreator(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel in, ClassLoader loader) {
        switch (kind) {
            case 3:
                return new SparseParcelableState(in, loader);
            case 8:
                return new SavedStateParcel(in, loader);
            case 11:
                return new TextInputSavedState(in, loader);
            case 14: {
                // Read back in the order ViewSavedState.writeToParcel wrote them.
                ViewSavedState state = new ViewSavedState(in, loader);
                // The constructor consumes its own part of the parcel first, so these three reads
                // start where it stopped.
                state.position = in.readInt();
                state.scrollOffset = in.readInt();
                // The loader here is null when the one-argument method was the entry point.
                state.childState = in.readParcelable(loader);
                return state;
            }
            default:
                throw new IllegalStateException("no saved state of kind " + kind);
        }
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        // With no class loader given, null is passed on as the loader.
        return createFromParcel(in, null);
    }

    @Override
    public final Object[] newArray(int size) {
        // The array's element type matches what createFromParcel builds for the same kind.
        switch (kind) {
            case 3:
                return new SparseParcelableState[size];
            case 8:
                return new SavedStateParcel[size];
            case 11:
                return new TextInputSavedState[size];
            case 14:
                return new ViewSavedState[size];
            default:
                throw new IllegalStateException("no saved state of kind " + kind);
        }
    }
}

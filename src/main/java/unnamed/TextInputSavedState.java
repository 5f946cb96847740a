/*
 * Saved view state that carries an error text and whether error display is enabled, on top of the
 * superclass state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.customview.view.AbsSavedState;

public final class TextInputSavedState extends AbsSavedState
{
    public CharSequence error;
    public boolean errorEnabled;
    public static final Parcelable.Creator<TextInputSavedState> CREATOR;
    
    @Override
    public final String toString() {
        // The hex identity hash tells instances apart in logs.
        return "TextInputLayout.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " error=" + this.error + "}";
    }
    
    /**
     * Writes the super state, then error, then errorEnabled as 1 or 0; the parcel constructor
     * reads them back in this same order, so the two must change together.
     */
    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        super.writeToParcel(parcel, n);
        TextUtils.writeToParcel(this.error, parcel, n);
        parcel.writeInt(this.errorEnabled ? 1 : 0);
    }
    
    public TextInputSavedState(final Parcelable superState) {
        super(superState);
    }
    
    public TextInputSavedState(final Parcel parcel, final ClassLoader classLoader) {
        super(parcel, classLoader);
        this.error = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.errorEnabled = (parcel.readInt() == 1);
    }
    
    static {
        CREATOR = new SavedStateCreator((byte)11);
    }
}

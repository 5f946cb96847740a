// Receives the outcome of a font lookup: the styled typeface, or the failure reason.
package unnamed;

import android.graphics.Typeface;

public interface FontResultListener {
    void notifyTypeface(Typeface typeface, boolean fromCache);

    void notifyFailure(int reason);
}

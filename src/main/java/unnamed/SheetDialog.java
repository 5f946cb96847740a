/*
 * Adds nothing to DialogHandle; it passes context and theme straight through.
 */
package unnamed;

import android.content.Context;

// The storage-access bottom sheet.
public final class SheetDialog extends DialogHandle {
    public SheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}

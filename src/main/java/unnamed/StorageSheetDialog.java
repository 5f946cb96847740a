/*
 * Only passes its context and theme resource on to DialogHandle.
 */
package unnamed;

import android.content.Context;

// The storages bottom sheet.
public final class StorageSheetDialog extends DialogHandle {
    public StorageSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}

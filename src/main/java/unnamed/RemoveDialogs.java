/*
 * Opens the removal confirmation sheet for a list item through RemoveListItemDialog, choosing the
 * sheet kind from the action.
 */
package unnamed;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import net.telrario.officereader.ui.RemoveListItemDialog;

// Shows the confirmation sheet for taking a file off the recent or starred list.
public final class RemoveDialogs {
    public static BottomSheetDialog showRemoveDialog(Context context, String name, String path, long size,
                                                     boolean directory, RemoveAction action,
                                                     RemoveListItemDialog.RemoveCallback callback) {
        // Without a callback no sheet is shown and null is returned, so callers must accept a null
        // dialog.
        if (callback == null) {
            return null;
        }
        // Only FAVORITE picks the favorite kind; any other action, null included, gets RECENT.
        return RemoveListItemDialog.show(context, name, path,
                action == RemoveAction.FAVORITE ? RemoveListItemDialog.Kind.FAVORITE : RemoveListItemDialog.Kind.RECENT,
                callback);
    }
}

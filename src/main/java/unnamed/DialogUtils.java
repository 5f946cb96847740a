/*
 * Static helpers for the app's bottom-sheet dialogs and their lists. Several names forward to one
 * implementation each: the three factories build the same plain DialogHandle, the style and window
 * methods call setDialogFullscreen, and the clamp, recycler and scroll variants call one shared
 * routine. No state is kept between calls.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** Builds the bottom sheets of the thumbnail, contents and count dialogs and lays out their lists. */
public final class DialogUtils {
    /** Width in dp that one thumbnail column takes. */
    private static final int COLUMN_WIDTH_DP = 120;

    private DialogUtils() {
    }

    public static Dialog createDialog(Context context) {
        return new DialogHandle(context);
    }

    public static Dialog createThemedDialog(Context context) {
        // No theme is passed, so this gives the same sheet as createDialog.
        return new DialogHandle(context);
    }

    public static Dialog createThumbnailDialog(Context context) {
        return new DialogHandle(context);
    }

    /** Opens the sheet fully; a tall sheet (full) also fills the window's height. */
    public static void setDialogFullscreen(DialogHandle dialog, Activity activity, boolean full) {
        // Nothing happens for a null dialog or activity, or for an activity that is already
        // finishing.
        if (dialog == null || activity == null || activity.isFinishing()) {
            return;
        }
        BottomSheetBehavior<?> behavior = dialog.getBehavior();
        // Skipping the collapsed state means dragging the expanded sheet down does not stop at the
        // peek height.
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        Window window = dialog.getWindow();
        // The window may be null here; in that case only the behaviour is set.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    full ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static void applyDialogStyle(DialogHandle dialog, Activity activity, boolean full) {
        setDialogFullscreen(dialog, activity, full);
    }

    public static void applyDialogWindow(DialogHandle dialog, Activity activity, boolean full) {
        setDialogFullscreen(dialog, activity, full);
    }

    /** A 0-based index kept within 0..count-1 (0 when there is nothing). */
    public static int clampIndex(int index, int count) {
        // Example: index 7 with count 5 gives 4, and -3 gives 0. With count 0, min gives -1 and
        // max raises it to 0.
        return Math.max(0, Math.min(index, count - 1));
    }

    public static int clampPage(int index, int count) {
        return clampIndex(index, count);
    }

    public static int clampPageIndex(int index, int count) {
        return clampIndex(index, count);
    }

    /** Lays the list out in as many columns as fit the screen's width. */
    public static void applyGridSpacing(RecyclerView list) {
        float density = list.getResources().getDisplayMetrics().density;
        // Example: a 1080-pixel-wide screen at density 3 is 360 dp, giving 3 columns. Below 240 dp
        // the grid still has 2 columns.
        int widthDp = (int) (list.getResources().getDisplayMetrics().widthPixels / density);
        list.setLayoutManager(new GridLayoutManager(list.getContext(), Math.max(2, widthDp / COLUMN_WIDTH_DP)));
        // This tells RecyclerView that item changes do not change the list's own size, so it skips
        // measuring the list again.
        list.setHasFixedSize(true);
    }

    public static void configureRecycler(RecyclerView list) {
        applyGridSpacing(list);
    }

    public static void prepareThumbnailList(RecyclerView list) {
        applyGridSpacing(list);
    }

    public static void scrollToPosition(RecyclerView list, int position, int count) {
        // An empty list is left where it is, because clampIndex would give 0 for a list that has
        // no position 0.
        if (count > 0) {
            list.scrollToPosition(clampIndex(position, count));
        }
    }

    public static void scrollToPage(RecyclerView list, int position, int count) {
        scrollToPosition(list, position, count);
    }
}

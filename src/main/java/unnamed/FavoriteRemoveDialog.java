/*
 * Shows a bottom-sheet confirmation for removing a file or folder entry and ties its lifetime to
 * the hosting activity. show runs only on the main thread, finds the activity behind the context,
 * and allows one live dialog per activity by storing the owner as a tag on the window's decor
 * view. The constructor inflates and fills the layout and wires the button, cancel and dismiss
 * listeners, while show registers the lifecycle observer, locks orientation and displays the
 * sheet. release undoes the registration, tag and lock exactly once, and scrollToError brings the
 * error text into view after layout has settled.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashSet;
import java.util.Set;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.FileConfirmationMetadata;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.DrawableUtils;

public final class FavoriteRemoveDialog implements Runnable, ActionController {

    public final AppActivity activity;
    public final ServiceCallbackAdapter callback;
    public final RemoveAction item;
    /**
     * Read in the constructor, before show locks orientation, so release can put it back.
     */
    public final int originalOrientation;
    /**
     * Set by show just before locking; release restores orientation only while this is true, and
     * clears it when it does.
     */
    public boolean orientationLocked;
    public boolean created;
    /**
     * Makes release run only once; show also treats an owner tag with this set as stale.
     */
    public boolean dismissed;
    /**
     * scrollToError acts only while this is set and clears it when it scrolls.
     */
    public boolean scrollPending;
    public final BottomSheetDialog dialog;
    public final View confirmButton;
    public final View cancelButton;
    public final View closeButton;
    public final TextView errorView;
    public final DialogDismissObserver lifecycleObserver;

    public FavoriteRemoveDialog(final AppActivity activity, final Context context, final String displayName, final String path, final long modifiedAt, final boolean folder, final RemoveAction removeAction, final ServiceCallbackAdapter callback) {
        final int titleRes = removeAction.titleRes;
        this.activity = activity;
        this.callback = callback;
        this.item = removeAction;
        this.originalOrientation = activity.getRequestedOrientation();
        this.dialog = new BottomSheetDialog(context, R.style.RemoveFavoriteDialogTheme);
        final View dialogView = LayoutInflater.from(this.dialog.getContext()).inflate(R.layout.dialog_remove_favorite, null);
        final Configuration configuration = dialogView.getResources().getConfiguration();
        // Stack the action buttons vertically for large fonts or narrow screens
        if (configuration.fontScale >= 1.3f || configuration.screenWidthDp <= 320) {
            final LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.favorite_remove_actions);
            // Each child then gets MATCH_PARENT width and WRAP_CONTENT height.
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < linearLayout.getChildCount(); ++i) {
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    // Every child except the first gets an 8 dp gap converted to pixels, e.g.
                    // density 2.75 gives Math.round(22.0) = 22.
                    layoutParams.topMargin = Math.round(8.0f * dialogView.getResources().getDisplayMetrics().density);
                }
                linearLayout.getChildAt(i).setLayoutParams(layoutParams);
            }
        }
        this.dialog.setContentView(dialogView);
        final BottomSheetBehavior behavior = this.dialog.getBehavior();
        behavior.setHideable(true);
        behavior.setSkipCollapsed(true);
        behavior.setDraggable(false);
        // 90 percent of the display height in pixels, truncated, e.g. 2400 gives 2160.
        behavior.setMaxHeight((int)(0.9f * context.getResources().getDisplayMetrics().heightPixels));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        ((TextView)dialogView.findViewById(R.id.favorite_remove_title)).setText(titleRes);
        ((TextView)dialogView.findViewById(R.id.favorite_remove_message)).setText(R.string.file_selection_remove_hint);
        ((TextView)dialogView.findViewById(R.id.favorite_remove_confirm)).setText(removeAction.actionRes);
        final TextView textView = (TextView)dialogView.findViewById(R.id.favorite_remove_name);
        textView.setText(displayName);
        textView.setContentDescription(displayName);
        ((ImageView)dialogView.findViewById(R.id.favorite_remove_icon)).setImageDrawable(folder ? DrawableUtils.getDrawable(dialogView.getContext(), R.drawable.ic_folder_24dp) : DrawableUtils.getDrawable(dialogView.getContext(), displayName));
        final TextView textView2 = (TextView)dialogView.findViewById(R.id.favorite_remove_metadata);
        // Folders get no metadata, and an empty string hides the row (8 is GONE, 0 is VISIBLE).
        final String format = (folder ? "" : FileConfirmationMetadata.format(dialogView.getContext(), displayName, modifiedAt));
        textView2.setText(format);
        textView2.setVisibility(format.isEmpty() ? View.GONE : View.VISIBLE);
        // Joins name, metadata and path with ", " and skips empty parts, e.g. "a.docx" with no
        // metadata and path "/docs" reads "a.docx, /docs".
        dialogView.findViewById(R.id.favorite_remove_card).setContentDescription(new StringBuilder(displayName).append(format.isEmpty() ? "" : ", ".concat(format)).append((path != null && !path.trim().isEmpty()) ? ", ".concat(path) : "").toString());
        final TextView textView3 = (TextView)dialogView.findViewById(R.id.favorite_remove_path);
        if (path == null || path.trim().isEmpty()) {
            textView3.setVisibility(View.GONE);
            dialogView.findViewById(R.id.favorite_remove_path_group).setVisibility(View.GONE);
        }
        else {
            // 47 is '/'. For path "/docs/a.docx" and name "a.docx" the text is "/docs", "/a.docx"
            // gives "/", and a path ending in another name is shown whole, while the content
            // description always keeps the full path.
            final int lastIndex = path.lastIndexOf(47);
            String text;
            // Show only the parent folder when the path ends with the displayed name
            if (lastIndex >= 0 && path.substring(lastIndex + 1).equals(displayName)) {
                if (lastIndex == 0) {
                    text = "/";
                }
                else {
                    text = path.substring(0, lastIndex);
                }
            }
            else {
                text = path;
            }
            textView3.setText(text);
            textView3.setContentDescription(path);
        }
        this.confirmButton = dialogView.findViewById(R.id.favorite_remove_confirm);
        this.cancelButton = dialogView.findViewById(R.id.favorite_remove_cancel);
        this.closeButton = dialogView.findViewById(R.id.favorite_remove_close);
        (this.errorView = (TextView)dialogView.findViewById(R.id.favorite_remove_error)).addOnLayoutChangeListener(new ErrorLayoutListener((byte)16, this));
        AccessibilityUtils.applyTitle(dialogView, context.getString(titleRes));
        // Created here but registered with the lifecycle only by show; release removes it.
        this.lifecycleObserver = new DialogDismissObserver((byte)3, this);
        this.confirmButton.setOnClickListener(new ActionClickListener(this, (byte)0));
        this.cancelButton.setOnClickListener(new ActionClickListener(this, (byte)1));
        this.closeButton.setOnClickListener(new ActionClickListener(this, (byte)2));
        this.dialog.setOnCancelListener(new DeleteCancelListener((byte)4, this));
        this.dialog.setOnDismissListener(new DismissListener((byte)8, this));
        // The back press may cancel the sheet, but touches outside it do not.
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * False for a null, finishing or destroyed activity, and when the lifecycle check against
     * Lifecycle.State.RESUMED fails.
     */
    /** The sheet's buttons (ActionClickListener 0-2) all end in this: the sheet closes. */
    @Override
    public final void onAction() {
        DialogUtils.dismiss(this.dialog);
    }

    public static boolean isActivityActive(final AppActivity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed() && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public static BottomSheetDialog show(final Context context, final String displayName, final String path, final long modifiedAt, final boolean folder, final RemoveAction removeAction, final ServiceCallbackAdapter callback) {
        // Returns null off the main thread without touching any views.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return null;
        }
        // Unwrap the context chain to find the hosting activity
        final Set visited = new HashSet();
        Context current = context;
        AppActivity activity = null;
        // The visited set stops the walk if a base context repeats; a context that is neither
        // AppActivity nor ContextWrapper ends it with no activity found.
        while (current != null && visited.add(current)) {
            if (current instanceof AppActivity) {
                activity = (AppActivity)current;
                break;
            }
            if (!(current instanceof ContextWrapper)) {
                break;
            }
            current = ((ContextWrapper)current).getBaseContext();
        }
        if (!isActivityActive(activity) || displayName == null || displayName.trim().isEmpty() || callback == null) {
            return null;
        }
        FavoriteRemoveDialog removeDialog = null;
        final View decorView = activity.getWindow().getDecorView();
        final Object tag = decorView.getTag(R.id.remove_list_item_dialog_owner);
        // An owner that is still showing blocks a second dialog; a dismissed or hidden one is
        // released so the new owner can take the tag.
        if (tag instanceof FavoriteRemoveDialog) {
            final FavoriteRemoveDialog favoriteRemoveDialog = (FavoriteRemoveDialog)tag;
            if (favoriteRemoveDialog.dismissed || !favoriteRemoveDialog.dialog.isShowing()) {
                favoriteRemoveDialog.release();
            }
            else {
                return null;
            }
        }
        try {
            removeDialog = new FavoriteRemoveDialog(activity, context, displayName, path, modifiedAt, folder, removeAction, callback);
            final BottomSheetDialog shownDialog = removeDialog.dialog;
            decorView.setTag(R.id.remove_list_item_dialog_owner, removeDialog);
            activity.getLifecycle().addObserver(removeDialog.lifecycleObserver);
            // Marked before lockOrientation so that a failure there still lets release restore the
            // original orientation.
            removeDialog.orientationLocked = true;
            OfficeDocumentJson.lockOrientation(activity);
            DialogUtils.showGuarded(shownDialog);
            shownDialog.findViewById(R.id.favorite_remove_scroll).requestFocus();
            return shownDialog;
        }
        catch (final RuntimeException e) {
            ErrorLogger.log(e);
            if (removeDialog != null) {
                removeDialog.release();
                DialogUtils.dismiss(removeDialog.dialog);
            }
            return null;
        }
    }

    // Cancel (DeleteCancelListener 4) and dismiss (DismissListener 8) of the sheet release it.
    @Override
    public final void run() {
        release();
    }

    /**
     * Runs only once, guarded by dismissed. The tag is cleared only if this instance still owns
     * it, so a newer dialog's tag survives.
     */
    public final void release() {
        if (!this.dismissed) {
            this.dismissed = true;
            final AppActivity activity = this.activity;
            activity.getLifecycle().removeObserver(this.lifecycleObserver);
            final View decorView = activity.getWindow().getDecorView();
            if (decorView.getTag(R.id.remove_list_item_dialog_owner) == this) {
                decorView.setTag(R.id.remove_list_item_dialog_owner, null);
            }
            this.confirmButton.setOnClickListener(null);
            this.cancelButton.setOnClickListener(null);
            this.closeButton.setOnClickListener(null);
            // Orientation is not restored on a destroyed activity, and a failing
            // setRequestedOrientation is logged rather than thrown.
            if (this.orientationLocked) {
                this.orientationLocked = false;
                if (!activity.isDestroyed()) {
                    try {
                        activity.setRequestedOrientation(this.originalOrientation);
                    }
                    catch (final RuntimeException e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        }
    }

    /**
     * Waits until the error view is visible and laid out; isLayoutRequested means its bounds are
     * not final yet, so the flag stays set for a later call.
     */
    public final void scrollToError() {
        if (!this.scrollPending || this.dismissed || !this.dialog.isShowing() || this.errorView.getVisibility() != 0 || this.errorView.isLayoutRequested()) {
            return;
        }
        // The flag is cleared before scrolling so each request scrolls only once; the scroll y
        // becomes the error view's bottom edge.
        this.scrollPending = false;
        ((NestedScrollView)this.dialog.findViewById(R.id.favorite_remove_scroll)).scrollTo(0, this.errorView.getBottom());
    }

}

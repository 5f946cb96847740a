/*
 * Shows a bottom-sheet confirmation before an item is removed from the starred or the recent list,
 * with all text and the icon taken from its Kind. show() runs only on the main thread for a
 * resumed FragmentActivity, which it finds by unwrapping the context. It allows one live dialog
 * per window by tagging the decor view, and it locks the orientation and observes the activity
 * lifecycle. Confirming runs the callback: success dismisses the sheet, while failure shows an
 * error and re-enables the button. release() undoes the tag, observer, listeners and orientation
 * lock once, guarded by the dismissed flag.
 */
package net.telrario.officereader.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.color.MaterialColors;
import com.ralderen.utils.Logger;
import com.ralderen.utils.OrientationUtils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogUtils;

public final class RemoveListItemDialog {
    /**
     * Returning true means the removal succeeded and the sheet closes. Returning false or throwing
     * a RuntimeException shows the Kind's error text and allows a retry.
     */
    public interface RemoveCallback {
        boolean onRemove();
    }

    /**
     * Each constant carries string resource ids for the title, message, confirm label and error
     * text, plus a drawable id for the icon.
     */
    public enum Kind {
        FAVORITE(
                R.string.lbl_remove_starred,
                R.string.msg_remove_starred_confirmation,
                R.string.lbl_remove_starred_action,
                R.string.err_remove_star_failed,
                R.drawable.ic_star_24dp
        ),
        RECENT(
                R.string.lbl_remove_recent,
                R.string.msg_remove_recent_confirmation,
                R.string.lbl_remove_recent_action,
                R.string.err_remove_recent_failed,
                R.drawable.ic_history_24dp
        );

        final int title;
        final int message;
        final int action;
        final int error;
        final int icon;

        Kind(int title, int message, int action, int error, int icon) {
            this.title = title;
            this.message = message;
            this.action = action;
            this.error = error;
            this.icon = icon;
        }
    }

    public final FragmentActivity activity;
    public final BottomSheetDialog dialog;
    public final TextView errorView;
    public final View confirmButton;
    public final View cancelButton;
    public final View closeButton;
    public final DefaultLifecycleObserver lifecycleObserver;
    public final RemoveCallback callback;
    public final Kind kind;
    /**
     * Captured before show() locks the orientation, so release() can restore it.
     */
    public final int originalOrientation;

    /**
     * Set while the callback runs, so repeated taps on confirm are ignored. It is cleared again
     * only after a failed removal.
     */
    public boolean removing;
    /**
     * Set once by release(). After that, release(), remove() and the error scroll do nothing.
     */
    public boolean dismissed;
    public boolean orientationLocked;
    /**
     * A pending request to scroll the error into view. It stays set until a layout pass finds the
     * error view visible and laid out.
     */
    public boolean scrollToError;

    public RemoveListItemDialog(
            FragmentActivity activity,
            Context themeContext,
            String itemName,
            String itemPath,
            Kind kind,
            RemoveCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.kind = kind;
        this.originalOrientation = activity.getRequestedOrientation();
        dialog = new ThemedBottomSheetDialog(themeContext);
        LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
        View content = inflater.inflate(R.layout.dialog_remove_favorite, null);
        dialog.setContentView(content);
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true);
        behavior.setDraggable(false);
        // The sheet is capped at 90% of the display height, so a 2000 px tall display allows at
        // most 1800 px.
        behavior.setMaxHeight((int) (themeContext.getResources().getDisplayMetrics()
                .heightPixels * 0.9f));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        TextView title = content.findViewById(R.id.favorite_remove_title);
        title.setText(kind.title);
        TextView message = content.findViewById(R.id.favorite_remove_message);
        message.setText(kind.message);
        TextView action = content.findViewById(R.id.favorite_remove_confirm);
        action.setText(kind.action);
        TextView name = content.findViewById(R.id.favorite_remove_name);
        name.setText(itemName);
        name.setContentDescription(itemName);
        ImageView icon = content.findViewById(R.id.favorite_remove_icon);
        icon.setImageResource(kind.icon);
        TextView path = content.findViewById(R.id.favorite_remove_path);
        // A null or blank path hides both the path text and its group. Otherwise the text shows
        // displayPath() while accessibility reads the full path.
        if (itemPath != null && !itemPath.trim().isEmpty()) {
            path.setText(displayPath(itemName, itemPath));
            path.setContentDescription(itemPath);
        } else {
            path.setVisibility(View.GONE);
            content.findViewById(R.id.favorite_remove_path_group)
                    .setVisibility(View.GONE);
        }

        confirmButton = content.findViewById(R.id.favorite_remove_confirm);
        cancelButton = content.findViewById(R.id.favorite_remove_cancel);
        closeButton = content.findViewById(R.id.favorite_remove_close);
        errorView = content.findViewById(R.id.favorite_remove_error);
        // The error view's size is only known after layout, so each layout change retries the
        // pending scroll.
        errorView.addOnLayoutChangeListener(this::onErrorLayoutChange);

        ViewCompat.setAccessibilityPaneTitle(
                content,
                themeContext.getString(kind.title)
        );
        // Destruction of the activity dismisses the sheet, so the tag, the observer and the
        // orientation lock are released with it.
        lifecycleObserver = new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner lifecycleOwner) {
                dismiss();
            }
        };

        confirmButton.setOnClickListener(this::remove);
        cancelButton.setOnClickListener(this::dismissOnCancel);
        closeButton.setOnClickListener(this::dismissOnClose);
        // Cancel and dismiss can both fire for one close. The dismissed flag turns the second
        // release() into a no-op.
        dialog.setOnCancelListener(this::releaseOnCancelled);
        dialog.setOnDismissListener(this::releaseOnDismissed);
        dialog.setCancelable(true);
        // Back or cancel closes the sheet, but a touch outside does not.
        dialog.setCanceledOnTouchOutside(false);
    }

    public final void dismissOnCancel(View view) {
        dismiss();
    }

    public final void dismissOnClose(View view) {
        dismiss();
    }

    public final void releaseOnCancelled(DialogInterface source) {
        release();
    }

    public final void releaseOnDismissed(DialogInterface source) {
        release();
    }

    public final void release() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        activity.getLifecycle().removeObserver(lifecycleObserver);
        View decorView = activity.getWindow().getDecorView();
        // The tag is cleared only while it still points to this instance, so a newer dialog's
        // ownership of the window is kept.
        if (decorView.getTag(R.id.remove_list_item_dialog_owner) == this) {
            decorView.setTag(R.id.remove_list_item_dialog_owner, null);
        }
        confirmButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        closeButton.setOnClickListener(null);
        // The orientation is restored only if show() locked it and the activity still exists. A
        // RuntimeException here is logged and not rethrown.
        if (orientationLocked) {
            orientationLocked = false;
            if (!activity.isDestroyed()) {
                try {
                    activity.setRequestedOrientation(originalOrientation);
                } catch (RuntimeException exception) {
                    Logger.e(exception);
                }
            }
        }
    }

    public final void onErrorLayoutChange(
            View view,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom) {
        scrollToErrorIfVisible();
    }

    /**
     * Each guard returns early and keeps the request pending, so a later layout change or the
     * posted retry can complete it. Scrolling to the error's bottom edge brings the whole message
     * into view.
     */
    public final void scrollToErrorIfVisible() {
        if (!scrollToError
                || dismissed
                || !dialog.isShowing()
                || errorView.getVisibility() != View.VISIBLE
                || errorView.isLayoutRequested()) {
            return;
        }
        scrollToError = false;
        NestedScrollView scrollView = dialog.findViewById(R.id.favorite_remove_scroll);
        scrollView.scrollTo(0, errorView.getBottom());
    }

    public final void remove(View view) {
        // Taps are ignored off the main thread, after release, during a removal, while the sheet
        // is hidden, or when the activity is not resumed.
        if (Looper.myLooper() != Looper.getMainLooper()
                || dismissed
                || removing
                || !dialog.isShowing()
                || !isActivityActive(activity)) {
            return;
        }

        removing = true;
        confirmButton.setEnabled(false);
        errorView.setVisibility(View.GONE);
        boolean removed = false;
        try {
            removed = callback.onRemove();
        } catch (RuntimeException exception) {
            Logger.e(exception);
        }
        // If the activity stopped being resumed during the callback, the sheet closes even on
        // failure instead of showing the error.
        if (removed || !isActivityActive(activity)) {
            dismiss();
            return;
        }

        // Removal failed: show the error and allow another attempt.
        if (dismissed || !dialog.isShowing()) {
            return;
        }
        errorView.setText(kind.error);
        scrollToError = true;
        errorView.setVisibility(View.VISIBLE);
        removing = false;
        confirmButton.setEnabled(true);
        // Posting retries the scroll after the error becomes visible, in case no layout change
        // follows.
        errorView.post(this::scrollToErrorIfVisible);
    }

    public final void dismiss() {
        // release() runs first, so the dismiss listener's later call to it returns at once.
        release();
        DialogUtils.dismiss(dialog);
    }

    /**
     * Drops the last segment when it equals the name: ("a.txt", "/docs/a.txt") gives "/docs" and
     * ("a.txt", "/a.txt") gives "/". A path whose last segment differs, or one without '/', is
     * returned unchanged.
     */
    public static String displayPath(String name, String path) {
        int nameStart = path.lastIndexOf('/');
        if (nameStart >= 0 && path.substring(nameStart + 1).equals(name)) {
            if (nameStart == 0) {
                return "/";
            }
            return path.substring(0, nameStart);
        }
        return path;
    }

    /**
     * Returns the shown dialog, or null when called off the main thread, when no resumed activity
     * is found, when the name is blank, when the callback is null, when another dialog of this
     * kind is showing in the window, or when setup throws.
     */
    public static BottomSheetDialog show(
            Context context,
            String itemName,
            String itemPath,
            Kind kind,
            RemoveCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return null;
        }
        FragmentActivity activity = findActivity(context);
        if (!isActivityActive(activity)
                || itemName == null
                || itemName.trim().isEmpty()
                || callback == null) {
            return null;
        }

        View decorView = activity.getWindow().getDecorView();
        Object currentOwner = decorView.getTag(R.id.remove_list_item_dialog_owner);
        // An owner that was released or is no longer showing is stale. It is released and then
        // replaced rather than blocking a new dialog.
        if (currentOwner instanceof RemoveListItemDialog) {
            RemoveListItemDialog owner = (RemoveListItemDialog) currentOwner;
            if (!owner.dismissed && owner.dialog.isShowing()) {
                return null;
            }
            owner.release();
        }

        RemoveListItemDialog removeDialog = null;
        try {
            removeDialog = new RemoveListItemDialog(
                    activity,
                    context,
                    itemName,
                    itemPath,
                    kind,
                    callback
            );
            decorView.setTag(R.id.remove_list_item_dialog_owner, removeDialog);
            activity.getLifecycle().addObserver(removeDialog.lifecycleObserver);
            // The flag is set before locking, so if locking or showing throws, the dismiss in the
            // catch block still restores the orientation.
            removeDialog.orientationLocked = true;
            OrientationUtils.lockOrientation(activity);
            DialogUtils.showGuarded(removeDialog.dialog);
            View scrollView = removeDialog.dialog
                    .findViewById(R.id.favorite_remove_scroll);
            scrollView.requestFocus();
            return removeDialog.dialog;
        } catch (RuntimeException exception) {
            Logger.e(exception);
            // A partly set-up dialog is dismissed, which also clears its tag, its observer and any
            // orientation lock.
            if (removeDialog != null) {
                removeDialog.dismiss();
            }
            return null;
        }
    }

    /**
     * Walks the ContextWrapper chain of base contexts until it reaches a FragmentActivity. It
     * returns null at the first context that is not a wrapper, at a null base, or when a base
     * context repeats. The identity set detects a repeat and ends the loop.
     */
    public static FragmentActivity findActivity(Context context) {
        Set<Context> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        while (context != null && seen.add(context)) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Requires the RESUMED state, so a paused or stopped activity counts as inactive, as does one
     * that is finishing.
     */
    public static boolean isActivityActive(FragmentActivity activity) {
        return activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * Applies the dialog theme. When attached, it replaces the sheet background, makes the
     * navigation bar transparent, and picks light or dark navigation bar icons from how light
     * colorBackground is.
     */
    public static final class ThemedBottomSheetDialog extends BottomSheetDialog {
        public ThemedBottomSheetDialog(Context context) {
            super(context, R.style.RemoveFavoriteDialogTheme);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            FrameLayout sheet = findViewById(
                    R.id.design_bottom_sheet
            );
            if (sheet != null) {
                sheet.setBackgroundResource(
                        R.drawable.file_properties_sheet_background
                );
            }
            Window window = getWindow();
            if (window == null) {
                return;
            }
            window.setNavigationBarColor(Color.TRANSPARENT);
            // setNavigationBarContrastEnforced exists only from API 29, so older versions keep the
            // system's contrast scrim.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.setNavigationBarContrastEnforced(false);
            }
            int navigationColor = ContextCompat.getColor(
                    getContext(),
                    R.color.colorBackground
            );
            WindowInsetsControllerCompat controller =
                    WindowCompat.getInsetsController(window, window.getDecorView());
            controller.setAppearanceLightNavigationBars(
                    MaterialColors.isColorLight(navigationColor)
            );
        }
    }
}

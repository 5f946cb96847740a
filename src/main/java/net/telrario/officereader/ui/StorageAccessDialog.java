/*
 * Shows a non-draggable bottom sheet asking for access to all files. When the sheet cannot be
 * built, it falls back to a plain framework dialog created in code. show runs only on the main
 * thread with a live activity. Both paths use bindDialog, which wires the close, settings, cancel
 * and dismiss handling around two shared one-slot flags and registers a lifecycle observer before
 * showing. createScrollContent gives its views the ids bindDialog looks up. Failures dismiss any
 * partly built dialog and report the error; if the fallback fails too, the result is null.
 */
package net.telrario.officereader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.ConfirmClickListener;
import unnamed.DialogDismissHandler;
import unnamed.DialogFinishTask;
import unnamed.AppActivity;
import unnamed.SheetDialog;
import unnamed.LayoutInflaterThemeWrapper;
import unnamed.DeleteCancelListener;
import unnamed.DispatchingClickListener2;
import unnamed.AccessibilityUtils;
import unnamed.PlatformCompat;
import unnamed.ErrorLogger;

/** Dialog that asks the user to allow access to all files. */
public final class StorageAccessDialog {

    public interface OpenSettings {
        boolean open();
    }

    public static Dialog show(AppActivity activity, OpenSettings action, Runnable close) {
        // These checks return null without trying the fallback dialog.
        if (Looper.myLooper() != Looper.getMainLooper()
                || activity == null
                || activity.isFinishing()
                || activity.isDestroyed()) {
            return null;
        }

        SheetDialog dialog = null;
        try {
            dialog = new SheetDialog(activity, R.style.StorageAccessDialogTheme);
            View view = LayoutInflater.from(dialog.getContext())
                    .inflate(R.layout.dialog_access_all_files, null);
            dialog.setContentView(view);
            BottomSheetBehavior behavior = dialog.getBehavior();
            // The sheet skips its collapsed state, sizes to its content, cannot be dragged and is
            // capped at 90% of screen height (2400 px gives 2160), and it opens expanded.
            behavior.setSkipCollapsed(true);
            behavior.setFitToContents(true);
            behavior.setDraggable(false);
            behavior.setMaxHeight((int) (activity.getResources().getDisplayMetrics().heightPixels * 0.9f));
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bindDialog(activity, dialog, view, action, close);
            return dialog;
        } catch (RuntimeException | LinkageError error) {
            dismissQuietly(dialog);
            ErrorLogger.report(error);
        }

        // Reached only after the sheet path failed and was cleaned up.
        return showFallbackDialog(activity, action, close);
    }

    private static Dialog showFallbackDialog(
            AppActivity activity, OpenSettings action, Runnable close) {
        // The activity is checked again before a second dialog is built.
        if (activity.isFinishing() || activity.isDestroyed()) return null;
        Dialog dialog = null;
        try {
            // The night-mode bits of uiMode pick the dark framework alert theme; any other value
            // picks the light one.
            int fallbackTheme = (activity.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    ? android.R.style.Theme_Material_Dialog_Alert
                    : android.R.style.Theme_Material_Light_Dialog_Alert;
            // A fresh theme from the activity's resources starts empty, so the fallback carries
            // only the framework alert style applied below, not the activity's theme.
            Resources.Theme theme =
                    activity.getResources().newTheme();
            Context context = new LayoutInflaterThemeWrapper(activity, theme);
            context.getTheme().applyStyle(fallbackTheme, true);
            dialog = new Dialog(context, fallbackTheme);
            // Must come before setContentView, because the framework rejects window feature
            // requests after content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ScrollView root = createScrollContent(dialog.getContext());
            dialog.setContentView(root);
            bindDialog(activity, dialog, root, action, close);
            return dialog;
        } catch (RuntimeException | LinkageError error) {
            dismissQuietly(dialog);
            ErrorLogger.report(error);
            return null;
        }
    }

    public static ScrollView createScrollContent(Context context) {
        ScrollView root = new ScrollView(context);
        root.setId(R.id.storage_access_scroll);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 24 dp of padding on every side, which is 72 px at density 3.
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        root.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        TextView title = addTextView(
                content, R.id.storage_access_title, R.string.lbl_access_to_all_files, 18);
        // Marked as an accessibility heading only on API 28 and above, where that property exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PlatformCompat.setHeading(title);
        addTextView(content, R.id.storage_access_message, R.string.storage_access_purpose, 14);
        addTextView(content, R.id.storage_access_scope_notice,
                R.string.storage_access_scope_notice, 14);
        TextView error = addTextView(
                content, R.id.storage_access_error, R.string.storage_access_settings_error, 14);
        // A polite live region lets screen readers announce the error when it becomes visible; it
        // starts hidden.
        error.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        error.setVisibility(View.GONE);
        addButton(content, R.id.storage_access_settings, R.string.storage_access_open_settings);
        addButton(content, R.id.storage_access_close, R.string.lbl_close);
        return root;
    }

    public static TextView addTextView(
            LinearLayout parent, int id, int textRes, int textSizeSp) {
        TextView view = new TextView(parent.getContext());
        view.setId(id);
        view.setText(textRes);
        // The one-argument setTextSize takes scaled pixels, so the sizes follow the user's font
        // scale.
        view.setTextSize(textSizeSp);
        view.setPadding(
                0,
                0,
                0,
                Math.round(12 * parent.getResources().getDisplayMetrics().density));
        parent.addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public static void addButton(LinearLayout parent, int id, int textRes) {
        Button button = new Button(parent.getContext());
        button.setId(id);
        button.setText(textRes);
        button.setAllCaps(false);
        // 48 dp minimum height for each button.
        button.setMinHeight(Math.round(48 * parent.getResources().getDisplayMetrics().density));
        parent.addView(button, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public static void bindDialog(
            AppActivity activity, Dialog dialog, View hierarchy, OpenSettings action,
            Runnable close) {
        View settings = hierarchy.findViewById(R.id.storage_access_settings);
        View error = hierarchy.findViewById(R.id.storage_access_error);
        // One-slot flags shared by the observer, the finish task, the settings listener and the
        // dismiss handler; both start as false.
        boolean[] pendingStart = new boolean[]{false};
        boolean[] done = new boolean[]{false};
        StorageDialogDestroyObserver observer =
                new StorageDialogDestroyObserver(pendingStart, dialog);

        DialogFinishTask finish = new DialogFinishTask(
                pendingStart, done, activity, dialog, close, (byte) 18);

        hierarchy.findViewById(R.id.storage_access_close).setOnClickListener(
                new DispatchingClickListener2(dialog, finish, (byte) 17));
        settings.setOnClickListener(new ConfirmClickListener(
                pendingStart, done, dialog, activity, settings, error, action, (byte) 1));
        // Tapping outside does not close the dialog; back-press cancel goes through the same
        // finish task as the close button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DeleteCancelListener((byte) 5, finish));
        DialogDismissHandler dismissHandler =
                new DialogDismissHandler(pendingStart, activity, observer, (byte) 4);
        dialog.setOnDismissListener(dismissHandler);
        AccessibilityUtils.setPaneTitle(hierarchy, activity.getString(R.string.lbl_access_to_all_files));
        try {
            // If registering or showing throws, pendingStart is set, the observer is removed again
            // and the error is rethrown, so the caller dismisses the dialog and reports the error.
            activity.getLifecycle().addObserver(observer);
            DialogUtils.showGuarded(dialog);
        } catch (RuntimeException | LinkageError error2) {
            pendingStart[0] = true;
            activity.getLifecycle().removeObserver(observer);
            throw error2;
        }
    }

    public static boolean canShow(AppActivity activity) {
        // True only while the activity is neither finishing nor destroyed and its lifecycle is at
        // least STARTED.
        return !activity.isFinishing() && !activity.isDestroyed()
                && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public static void dismissQuietly(Dialog dialog) {
        if (dialog == null) return;
        try {
            // A failing dismiss is logged rather than thrown, so the catch blocks that call this
            // cannot fail again.
            dialog.dismiss();
        } catch (RuntimeException | LinkageError error) {
            ErrorLogger.log(error);
        }
    }
}

/*
 * Shows a bottom sheet with a title, a message and two buttons, built from a fixed layout. The
 * static show helpers fill in the text from string resources and show the sheet only while the
 * activity is alive. Tapping watch hides any earlier error and calls onUnlock, but it leaves the
 * sheet open, so the caller can call showError to allow a retry or dismiss the sheet itself.
 */
package net.telrario.officereader.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import net.telrario.officereader.R;

// Offers a feature (converting, or opening in the cloud viewer) in exchange for watching an ad:
// "watch ad" runs the unlock callback, closing the sheet runs the cancel callback once.
public final class FeatureUnlockDialog extends BottomSheetDialog {
    public final View content;
    /**
     * The dismiss listener clears this field, so the cancel callback runs at most once. It runs on
     * any dismissal, including one the caller makes after an unlock.
     */
    private Runnable onCancel;

    FeatureUnlockDialog(Activity activity, String title, String message, Runnable onUnlock, Runnable onCancel) {
        super(activity);
        this.onCancel = onCancel;
        content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_feature_unlock, null);
        setContentView(content);
        ((TextView) content.findViewById(R.id.feature_unlock_title)).setText(title);
        ((TextView) content.findViewById(R.id.feature_unlock_message)).setText(message);
        content.findViewById(R.id.feature_unlock_watch).setOnClickListener(v -> {
            content.findViewById(R.id.feature_unlock_error).setVisibility(View.GONE);
            onUnlock.run();
        });
        content.findViewById(R.id.feature_unlock_cancel).setOnClickListener(v -> dismiss());
        setOnDismissListener(d -> {
            Runnable cancel = this.onCancel;
            this.onCancel = null;
            if (cancel != null) cancel.run();
        });
    }

    public static FeatureUnlockDialog show(Activity activity, String featureName, Runnable onUnlock, Runnable onCancel) {
        return showDialog(new FeatureUnlockDialog(activity, featureName,
                activity.getString(R.string.feature_unlock_message, featureName), onUnlock, onCancel), activity);
    }

    public static FeatureUnlockDialog showCloud(Activity activity, String extension, Runnable onUnlock, Runnable onCancel) {
        // A null or empty extension gives an empty type; otherwise the extension is upper-cased
        // with the root locale, so "docx" shows as "DOCX".
        String type = extension == null || extension.isEmpty() ? "" : extension.toUpperCase(java.util.Locale.ROOT);
        return showDialog(new FeatureUnlockDialog(activity, activity.getString(R.string.lbl_open_via_cloud_office_viewer),
                activity.getString(R.string.feature_unlock_cloud_message, type), onUnlock, onCancel), activity);
    }

    private static FeatureUnlockDialog showDialog(FeatureUnlockDialog dialog, Activity activity) {
        // Returns null without showing anything when the activity is finishing or destroyed. The
        // dialog is built but never shown, so neither callback runs.
        if (activity.isFinishing() || activity.isDestroyed()) return null;
        dialog.show();
        return dialog;
    }

    /** The ad could not be shown: says so and lets the user try again or close. */
    public void showError() {
        content.findViewById(R.id.feature_unlock_error).setVisibility(View.VISIBLE);
    }
}

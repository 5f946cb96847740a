/*
 * Shows a bottom sheet after a conversion, naming the file from the intent's "filePath" extra, or
 * "dbFilePath" when that is empty, with its icon and parent folder plus open and close buttons.
 * show() runs any previous dismiss action before building a new sheet, then stores the new one.
 * Listeners built during show() share mutable state through one-element arrays. bindLocation turns
 * the folder into a short, storage-relative label that can be toggled against the full path. The
 * builder keeps only the context and intent; title, icon, colour and content are accepted but
 * discarded.
 */
package net.telrario.officereader.converters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.ActivityUtils;
import unnamed.CloseClickListener;
import unnamed.ConversionDialog;
import unnamed.DismissAction;
import unnamed.OpenClickListener;
import unnamed.PathUpdater;
import unnamed.ToggleClickListener;
import unnamed.ViewCompat;

public class OpenConvertedDocDialog {
    public final Context context;
    public final Intent intent;

    /**
     * The sheet currently shown; show() checks it so a second sheet is never stacked on a visible
     * one.
     */
    public ConversionDialog dialog;
    /**
     * Action created by the last show(); it runs before a new sheet is built and is also placed in
     * the array the button listeners read.
     */
    public Runnable dismissAction;

    public OpenConvertedDocDialog(OpenConvertedDocDialogBuilder builder) {
        this.context = builder.context;
        this.intent = builder.intent;
    }

    /**
     * Formats destPath relative to the external storage root. Example: with root
     * "/storage/emulated/0", the path "/storage/emulated/0/Office Reader/Converted Files" shows
     * the internal-storage label, a newline, then "Office Reader / Converted Files". The root
     * itself shows only the label.
     */
    public static void bindLocation(View rootView, String destPath) {
        final View toggle = rootView.findViewById(R.id.conversion_complete_location_toggle);
        final View sectionDivider = rootView.findViewById(R.id.conversion_complete_divider);
        final TextView pathText = rootView.findViewById(R.id.conversion_complete_path);
        final ImageView chevronView = rootView.findViewById(R.id.conversion_complete_path_chevron);

        // With no path, the whole location row and its divider are hidden and no listener is set.
        if (destPath == null || destPath.isEmpty()) {
            toggle.setVisibility(View.GONE);
            sectionDivider.setVisibility(View.GONE);
            return;
        }

        Context context = rootView.getContext();
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String shortPath;
        if (destPath.equals(rootPath)) {
            shortPath = context.getString(R.string.lbl_internal_storage);
        } else if (!destPath.startsWith(rootPath + java.io.File.separator)) {
            // Outside shared storage there is no short form; show the full path as-is.
            shortPath = destPath;
        } else {
            String relative = destPath.substring(rootPath.length() + 1);
            shortPath = context.getString(R.string.lbl_internal_storage)
                    + "\n"
                    + relative.replace(java.io.File.separator, " / ");
        }

        pathText.setText(shortPath);
        pathText.setContentDescription(destPath);

        // Hide UI elements if the path is already fully visible
        boolean alreadyFits = destPath.equals(shortPath);
        boolean canToggle = !alreadyFits;

        chevronView.setVisibility(canToggle ? View.VISIBLE : View.GONE);
        toggle.setClickable(canToggle);
        toggle.setFocusable(canToggle);
        pathText.setTextIsSelectable(alreadyFits);

        if (alreadyFits) {
            return;
        }

        // One-element array so the click listener and the updater share the expanded flag; the
        // updater runs once now, with the flag false.
        final boolean[] expanded = {false};
        final PathUpdater updatePathState = new PathUpdater(pathText, expanded, destPath, shortPath, chevronView, toggle);
        toggle.setOnClickListener(new ToggleClickListener(expanded, updatePathState, (byte) 12));
        updatePathState.run();
    }

    /**
     * Returns silently when the activity is not alive, there is no intent, or a sheet is already
     * showing.
     */
    public void show() {
        final Activity activity = ActivityUtils.getActivity(context);
        if (!ActivityUtils.isAlive(activity) || intent == null) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            return;
        }

        if (dismissAction != null) {
            dismissAction.run();
        }

        try {
            dialog = new ConversionDialog(activity, R.style.ConversionCompleteDialogTheme);
            View contentView = LayoutInflater.from(dialog.getContext())
                    .inflate(R.layout.dialog_conversion_complete, null);
            dialog.setContentView(contentView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            
            BottomSheetBehavior<?> behavior = dialog.getBehavior();
            behavior.setSkipCollapsed(true);
            behavior.setHideable(true);

            // Limit the sheet height to 90% of the screen height.
            int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
            behavior.setMaxHeight((int) (screenHeight * 0.9f));

            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            final ConversionDialog dialogRef = dialog;
            final Runnable[] dismissPendingFileReleaseRef = new Runnable[1];

            String filePath = intent.getStringExtra("filePath");
            if (filePath == null || filePath.isEmpty()) {
                filePath = intent.getStringExtra("dbFilePath");
            }
            // If both extras are empty, openedFile is null: the name is blank, the file card is
            // hidden, and bindLocation gets null and hides the location row.
            final File openedFile = filePath == null || filePath.isEmpty() ? null : new File(filePath);

            TextView filenameView = contentView.findViewById(R.id.conversion_complete_filename);
            filenameView.setText(openedFile == null ? "" : openedFile.getName());
            filenameView.setContentDescription(openedFile == null ? "" : openedFile.getName());
            
            ImageView imageView = contentView.findViewById(R.id.conversion_complete_source_icon);
            imageView.setImageResource(DrawableUtils.getImageResourceId(openedFile == null ? "" : openedFile.getName()));

            bindLocation(contentView, openedFile == null ? null : openedFile.getParent());

            View cardView = contentView.findViewById(R.id.conversion_complete_file_card);
            cardView.setVisibility(openedFile == null ? View.GONE : View.VISIBLE);

            final TextView errorView = contentView.findViewById(R.id.conversion_complete_error);
            final View openButton = contentView.findViewById(R.id.conversion_complete_open);
            // Shared with the open-button listener through a one-element array so the listener can
            // change it.
            final boolean[] waitingForReturn = {false};

            openButton.setOnClickListener(new OpenClickListener(this, waitingForReturn, dialogRef, activity, openButton, errorView, dismissPendingFileReleaseRef, contentView));
            contentView.findViewById(R.id.conversion_complete_close).setOnClickListener(new CloseClickListener(this, dialogRef, dismissPendingFileReleaseRef, (byte) 1));

            ViewCompat.setTitle(contentView, activity.getString((R.string.converter_dialog_complete_title)));

            // Written into the array after the listeners exist, so they read the current dismiss
            // action through the array slot.
            dismissPendingFileReleaseRef[0] = this.dismissAction = ActivityUtils.attachDialog(activity, dialogRef, () -> { }, () -> DialogUtils.dismiss(dialogRef));
        } catch (RuntimeException e) {
            DialogUtils.dismiss(dialog);
        }
    }

    public static class OpenConvertedDocDialogBuilder {
        public Context context;
        public Intent intent;

        /**
         * title and iconId are not stored.
         */
        public OpenConvertedDocDialogBuilder(Context context, Intent intent, CharSequence title, int iconId) {
            this.context = context;
            this.intent = intent;
        }

        public OpenConvertedDocDialog build() {
            return new OpenConvertedDocDialog(this);
        }

        /**
         * Does nothing but return the builder, so calls can stay chained.
         */
        public OpenConvertedDocDialogBuilder setActionColorResId(int color) {
            return this;
        }

        public OpenConvertedDocDialogBuilder setContent(String content) {
            return this;
        }

        public OpenConvertedDocDialogBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public OpenConvertedDocDialogBuilder setIntent(Intent intent) {
            this.intent = intent;
            return this;
        }
    }
}

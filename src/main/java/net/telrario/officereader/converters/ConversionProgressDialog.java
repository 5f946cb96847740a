/*
 * Builds a bottom sheet that cannot be dismissed by the framework, showing the source file's name
 * and icon and a cancel control. The cancel control, back presses and key events are handed to
 * helper objects that hold this instance. Callers go through create, which runs the callback at
 * once and returns null when the activity is not alive or setup fails. cancel runs the callback at
 * most once and never after finish. finish marks the dialog done, runs the cleanup from
 * attachDialog and dismisses the sheet.
 */
package net.telrario.officereader.converters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.AccessibilityUtils;
import unnamed.ActivityUtils;
import unnamed.BackPressCallback;
import unnamed.ConversionProgressDialogWrapper;
import unnamed.DialogHandle;
import unnamed.DialogKeyListener;
import unnamed.DispatchRunnable2;
import unnamed.DispatchingClickListener;
import unnamed.SheetBehaviorCallback;

/**
 * Bottom-sheet progress dialog shown while a file is being converted.
 */
public final class ConversionProgressDialog {
    public final ConversionProgressDialogWrapper dialog;

    /**
     * Atomic, so the check-and-set in cancel is one step: of two racing cancels, only one runs the
     * callback.
     */
    public final AtomicBoolean cancelRequested = new AtomicBoolean();
    public final Runnable callback;
    public boolean finished;
    /**
     * Returned by attachDialog and run on both cancel and finish. It stays null until create
     * assigns it.
     */
    public Runnable cleanup;

    public ConversionProgressDialog(Activity activity, String sourcePath, Runnable callback, int titleResId, int iconResId, boolean indeterminateStyle) {
        this.callback = callback;
        this.dialog = new ConversionProgressDialogWrapper(this,activity);
        View view = LayoutInflater.from(dialog.getContext()).inflate(R.layout.dialog_conversion_progress, null);
        this.dialog.setContentView(view);
        TextView titleView = view.findViewById(R.id.conversion_progress_title);
        titleView.setText(titleResId);
        ImageView statusIcon = view.findViewById(R.id.conversion_progress_status_icon);
        statusIcon.setImageResource(iconResId);
        if (indeterminateStyle) {
            TextView message = view.findViewById(R.id.conversion_progress_message);
            message.setText(R.string.lbl_loading_wait);
            TextView cancel = view.findViewById(R.id.conversion_progress_cancel);
            cancel.setText(R.string.lbl_cancel);
            view.findViewById(R.id.conversion_progress_helper).setVisibility(View.GONE);
        }

        // With these off, back presses and outside touches do not dismiss the sheet directly. They
        // reach the back callback and key listener registered below instead.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        BottomSheetBehavior behavior = this.dialog.getBehavior();
        behavior.setSkipCollapsed(true);
        behavior.setHideable(true);
        behavior.setDraggable(false);
        // The later setHideable(false) overrides the earlier true, so the sheet can neither be
        // hidden nor dragged.
        behavior.setHideable(false);
        // The height is capped at 90% of the screen height: a 2000-pixel display gives 1800
        // pixels.
        behavior.setMaxHeight((int) (activity.getResources().getDisplayMetrics().heightPixels * 0.90f));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        SheetBehaviorCallback behaviorCallback
                = new SheetBehaviorCallback((byte) 2, behavior);
        behavior.addBottomSheetCallback(behaviorCallback);

        TextView fileNameView = view.findViewById(R.id.conversion_progress_filename);
        // A null path gives an empty name, and the empty name hides the file card below.
        String sourceName = (sourcePath == null) ? "" : new File(sourcePath).getName();
        fileNameView.setText(sourceName);
        fileNameView.setContentDescription(sourceName);
        ImageView sourceIcon = view.findViewById(R.id.conversion_progress_source_icon);
        sourceIcon.setImageResource(DrawableUtils.getImageResourceId(sourceName));
        view.findViewById(R.id.conversion_progress_file_card).setVisibility(
                sourceName.isEmpty() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.conversion_progress_cancel)
                .setOnClickListener(new DispatchingClickListener((byte) 10, this));
        BackPressCallback backCallback = new BackPressCallback((byte) 0, this);
        this.dialog.getOnBackPressedDispatcher().addCallback(backCallback);
        this.dialog.setOnKeyListener(new DialogKeyListener(this));
        AccessibilityUtils.announce(view, activity.getString(titleResId));
    }

    public static ConversionProgressDialog show(Context ctx, String sourcePath, Runnable callback) {
        return create(ctx, sourcePath, callback, R.string.converter_dialog_progress_title, R.drawable.ic_convert_24dp, false);
    }

    public static ConversionProgressDialog showLoading(Context ctx, String sourcePath, int titleResId, int iconResId, Runnable callback) {
        return create(ctx, sourcePath, callback, titleResId, iconResId, true);
    }

    public static ConversionProgressDialog create(Context ctx, String sourcePath, Runnable callback, int titleResId, int iconResId, boolean indeterminateStyle) {
        Activity activity = ActivityUtils.getActivity(ctx);
        // With no callback there is nothing to report cancellation to, so nothing is shown.
        if (callback == null) return null;
        if (!ActivityUtils.isActivityAlive(activity)) {
            // A dead activity counts as an immediate cancellation: the callback runs and the
            // caller gets null.
            callback.run();
            return null;
        }
        ConversionProgressDialog progressDialog = null;
        try {
            final ConversionProgressDialog created =
                    new ConversionProgressDialog(activity, sourcePath, callback, titleResId, iconResId, indeterminateStyle);
            progressDialog = created;
            // Both of attachDialog's callbacks cancel the dialog.
            progressDialog.cleanup = ActivityUtils.attachDialog(
                    activity,
                    progressDialog.dialog,
                    created::cancel,
                    created::cancel
            );
            // A null cleanup is treated as a failure to attach. cancel then runs the callback and
            // dismisses the sheet.
            if (progressDialog.cleanup == null) {
                progressDialog.cancel();
                return null;
            }
            return progressDialog;
        } catch (RuntimeException cause) {
            // Once the instance exists, cancel both runs the callback and dismisses. If
            // construction itself failed, only the callback is left to run.
            if (progressDialog != null) progressDialog.cancel();
            else callback.run();
            return null;
        }
    }

    public void finish() {
        // When the sheet is no longer showing and no cancel was requested, cancel runs first, so
        // the callback still fires once before finished blocks it.
        boolean callbackCanceled = !finished && !dialog.isShowing() && !cancelRequested.get();
        if (callbackCanceled) {
            cancel();
        }
        finished = true;
        if (cleanup != null) {
            cleanup.run();
        }
        DialogUtils.dismiss(dialog);
    }

    public void cancel() {
        ConversionProgressDialogWrapper theDialog = dialog;
        // The flag is set before the callback runs. So when AbsConverter.cancel re-enters through
        // hideConvertingDialog and finish, finish sees cancelRequested and does not cancel again.
        if (!finished && this.cancelRequested.compareAndSet(false, true)) {
            try {
                callback.run();
            } catch (RuntimeException cause) {
                // cleanup and dismissal below still run
            } catch (Throwable cause) {
                // Non-runtime throwables such as Errors still get cleanup and dismissal, then
                // propagate. Runtime exceptions are swallowed above.
                if (cleanup != null) {
                    cleanup.run();
                }
                DialogUtils.dismiss(theDialog);

                throw cause;
            }
            // Reached after a normal return or a swallowed runtime exception.
            if (cleanup != null)  cleanup.run();
            DialogUtils.dismiss(theDialog);
        }
    }

    public boolean isCancellationRequested() {
        return cancelRequested.get();
    }

    public DialogHandle getDialog() {
        return dialog;
    }
}

/*
 * Shows a chapter list dialog for a started activity and returns its handle, or null when the
 * input is empty or showing fails. Titles are copied into strings. The dialog's owner is checked
 * again and receives the dialog's lifecycle observer before orientation is locked and the dialog
 * is shown.
 */
package net.telrario.officereader.ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import java.util.function.IntConsumer;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.ChapterDialog;
import unnamed.Checks;
import unnamed.ErrorLogger;
import unnamed.FormatDialogHandle;

/** Shows the chapter list dialog. */
public final class ChapterListDialog {
  /** Shows the chapter titles and invokes the consumer with the selected ordinal. */
  public static FormatDialogHandle show(AppCompatActivity activity, int titleResource, CharSequence[] titles, IntConsumer navigate) {
        if (!isActive(activity) || titles == null || titles.length == 0 || navigate == null) return null;
        String[] displayTitles = new String[titles.length];
        for (int index = 0; index < titles.length; index++) {
            CharSequence title = titles[index];
            // Null entries become empty strings, so an array of three titles with a null middle
            // entry still yields three strings.
            displayTitles[index] = title == null ? "" : title.toString();
        }
        ChapterDialog dialog = null;
        try {
            dialog = new ChapterDialog(
                activity, titleResource, displayTitles, navigate);
            // The owner is read back from the dialog's reference and checked again; an inactive
            // owner throws inside the try, so the catch logs the failure, dismisses the dialog and
            // returns null.
            AppCompatActivity owner = dialog.ownerReference.get();
            if (!isActive(owner)) throw new IllegalStateException(
                "Chapter viewer is not active");
            owner.getLifecycle().addObserver(dialog.lifecycleObserver);
            // Marked after the lifecycle call returns, so the flag is true only when that step has
            // succeeded.
            dialog.observerRegistered = true;
            Checks.lockOrientation(owner);
            DialogUtils.showGuarded(dialog);
            return dialog;
        } catch (RuntimeException failure) {
            ErrorLogger.log(failure);
            DialogUtils.dismiss(dialog);
            return null;
        }
  }

  /** Shows the chapter titles and invokes the consumer with the selected ordinal. */
  public static FormatDialogHandle show(AppCompatActivity activity, CharSequence[] titles, IntConsumer navigate) {
    return show(activity, R.string.lbl_chapters, titles, navigate);
  }

  /** Whether the activity is alive and at least started. */
  public static boolean isActive(AppCompatActivity activity) {
    return activity != null
      && !activity.isFinishing()
      && !activity.isDestroyed()
      && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
  }
}

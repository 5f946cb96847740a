package net.telrario.office.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import unnamed.ErrorLogger;
import net.telrario.office.fc.openxml4j.opc.XlsxUnrecognizedInput;
import net.telrario.officereader.R;

/** Reports a document's read and render failures: logs them and shows the failure's message. */
public class ErrorUtil {
    private final SysKit sysKit;
    private Dialog dialog;
    private DocumentFailure pending;
    /** The screen that offers an unreadable xlsx as text, while that failure is pending. */
    private DocumentErrorRecovery textRecovery;
    private final DocumentFailureReporter reporter = new DocumentFailureReporter();

    public ErrorUtil(SysKit sysKit) {
        this.sysKit = sysKit;
    }

    /** A problem the reader recovered from: logged only. */
    public void reportRecoverableReadProblem(Throwable e) {
        ErrorLogger.logWarning(e);
    }

    /** Classifies a failure of a read (reader true) or of drawing, and shows it on the UI thread. */
    public void writerLog(Throwable throwable, boolean reader, String format) {
        Controllable control = sysKit.getControl();
        Activity activity = control == null ? null : control.getActivity();
        if (activity == null) {
            ErrorLogger.log(throwable);
            return;
        }
        activity.runOnUiThread(() -> handleThrowable(this, throwable, reader, format));
    }

    public static void handleThrowable(ErrorUtil owner, Throwable throwable, boolean reader, String format) {
        DocumentFailure failure = DocumentFailure.classify(throwable, reader);
        if (failure != DocumentFailure.CANCELLED) {
            owner.reporter.report(throwable, reader, format);
        }
        Controllable control = owner.sysKit.getControl();
        if (control == null || control.getActivity() == null) return;
        IMainFrame frame = control.getMainFrame();
        owner.textRecovery = reader && frame instanceof DocumentErrorRecovery
                && XlsxUnrecognizedInput.forViewer(throwable, format) != null
                && ((DocumentErrorRecovery) frame).canViewXlsxAsText() ? (DocumentErrorRecovery) frame : null;
        // A damaged legacy Word file may be offered for repair instead; declining shows the failure as usual.
        if (reader && failure != DocumentFailure.CANCELLED && frame instanceof DocumentErrorRecovery
                && ((DocumentErrorRecovery) frame).offerLegacyWordRepair(throwable, failure.messageRes,
                () -> showFailureDialog(owner, control.getActivity(), frame, failure)) != null) {
            frame.error(failure.errorCode);
            return;
        }
        showFailureDialog(owner, control.getActivity(), control.getMainFrame(), failure);
    }

    /** Shows the failure's message when the frame pops up error dialogs, then tells the frame. */
    public static void showFailureDialog(ErrorUtil owner, Activity activity, IMainFrame frame, DocumentFailure failure) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        if (failure != DocumentFailure.CANCELLED && failure.messageRes != 0 && (frame == null || frame.isPopUpErrorDlg())) {
            owner.pending = failure;
            showError(owner);
        }
        if (frame != null) frame.error(failure.errorCode);
    }

    /** Shows the message of an error code of {@link DocumentFailure}. */
    public static void showError(ErrorUtil owner, SysKit sysKit, Activity activity, int errorCode) {
        for (DocumentFailure failure : DocumentFailure.values()) {
            if (failure.errorCode == errorCode && failure.messageRes != 0) {
                showFailureDialog(owner, activity, sysKit.getControl() == null ? null : sysKit.getControl().getMainFrame(), failure);
                return;
            }
        }
    }

    /** Shows the pending failure again, replacing a dialog that is still up. */
    public static void showError(ErrorUtil owner) {
        Controllable control = owner.sysKit.getControl();
        Activity activity = control == null ? null : control.getActivity();
        if (owner.pending == null || activity == null || activity.isFinishing()) return;
        dismissDialog(owner.dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(owner.pending.messageRes)
                .setPositiveButton(android.R.string.ok, (d, which) -> dismissDialog((Dialog) d));
        DocumentErrorRecovery recovery = owner.textRecovery;
        if (recovery != null) builder.setNeutralButton(R.string.lbl_view_as_text, (d, which) -> recovery.viewXlsxAsText());
        owner.dialog = builder.show();
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                ErrorLogger.log(e);
            }
        }
    }

    /** Frees memory after an out-of-memory failure. */
    public static void handleError() {
        System.gc();
    }

    public void dispose() {
        dismissDialog(dialog);
        dialog = null;
    }
}

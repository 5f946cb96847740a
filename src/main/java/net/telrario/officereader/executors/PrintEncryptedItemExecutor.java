/*
 * Prints a protected PdfFile source. A PrintDocumentTask is scheduled through AsyncTaskRunner only
 * after StringUtils2.isInaccessible, a usable print Activity and PrintUtils.tryStartPrint all
 * allow it.
 */
package net.telrario.officereader.executors;

import android.app.Activity;
import android.content.Context;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.PrintUtils;

import unnamed.ErrorLogger;
import unnamed.AsyncTaskRunner;
import unnamed.PdfFile;
import unnamed.PrintDocumentTask;
import unnamed.StringUtils2;
import unnamed.ToastHelper;

public class PrintEncryptedItemExecutor extends AbsExecutor {
    public PdfFile documentSource;
    /**
     * This is kept apart from the inherited context: the print Activity is looked up from both,
     * while error toasts use context.
     */
    public Context printContext;

    public static PrintEncryptedItemExecutor newInstance(Context printContext, Context context, PdfFile documentSource, String filePath) {
        PrintEncryptedItemExecutor runner = new PrintEncryptedItemExecutor();
        runner.printContext = printContext;
        runner.context = context;
        runner.documentSource = documentSource;
        runner.filePath = filePath;
        return runner;
    }

    @Override
    public void execute() {
        if (StringUtils2.isInaccessible(context, documentSource, filePath)) {
            return;
        }

        Activity printActivity = PrintUtils.getUsablePrintActivity(printContext, context);
        if (printActivity == null) {
            return;
        }

        if (!PrintUtils.tryStartPrint(printActivity)) {
            return;
        }

        PrintDocumentTask task = new PrintDocumentTask (printContext, printActivity, context, documentSource, filePath);
        // If scheduling throws, the task is cancelled and flagged, and its dialog is closed when
        // present. The user then sees a print error toast and the exception is logged.
        try {
            AsyncTaskRunner.execute(task, null);
        } catch (RuntimeException e) {
            task.cancel(true);
            task.cancelled = true;
            if (task.dialog != null) {
                task.dialog.finish();
            }
            ToastHelper.show(context, R.string.err_print_file);
            ErrorLogger.log(e);
        }
    }
}

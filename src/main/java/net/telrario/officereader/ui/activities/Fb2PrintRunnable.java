/*
 * Runs one of two output actions on the FB2 viewer's web view. Mode 0 prints it, and any other
 * mode converts it to PDF.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.converters.WebToPdfConverter;
import net.telrario.officereader.executors.PrintWebViewExecutor;

public final class Fb2PrintRunnable implements Runnable {

    /**
     * Only 0 is tested, so every nonzero value converts to PDF.
     */
    public final byte mode;
    public final ViewFb2Activity activity;

    public Fb2PrintRunnable(ViewFb2Activity activity, byte _mode) {
        mode = _mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                // print
                PrintWebViewExecutor.newInstance(activity.primaryBaseActivity, activity.binding.webView, activity.filePath).execute();
            }
            default -> new WebToPdfConverter(activity, activity.filePath, activity.binding.webView).convert(); // convert to pdf
        }
    }

}

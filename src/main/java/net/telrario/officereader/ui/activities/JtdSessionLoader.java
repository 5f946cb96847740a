/*
 * Runs off the UI thread to prepare a JTD document session from the activity's file, then posts
 * the outcome back with runOnUiThread. Success posts a JtdSessionOpened and failure posts a
 * UiDispatchTask carrying the error, and the requested index goes with both.
 */
package net.telrario.officereader.ui.activities;

import java.io.File;

import net.telrario.officereader.utils.JtdDocumentSession;

import unnamed.JtdProgressListener;
import unnamed.JtdSessionOpened;
import unnamed.UiDispatchTask;

public final class JtdSessionLoader implements Runnable {

    public final ViewJtdActivity activity;
    public final int             index;

    public JtdSessionLoader(ViewJtdActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        var hv = activity;
        int requestedIndex = index;
        JtdDocumentSession createdSession = null;
        Throwable failure = null;
        try {
            var file = new File(hv.filePath);
            // Length and modification time are read before preparing and passed on with the opened
            // session.
            long length = file.length();
            long lastModified = file.lastModified();
            // The input budget is derived from the VM's maximum heap size.
            createdSession = JtdDocumentSession.prepare(hv.getCacheDir(), file,
                    JtdDocumentSession.inputBudget(Runtime.getRuntime().maxMemory()),
                    new JtdProgressListener(hv, requestedIndex, (byte) 0));
            var opened = createdSession;
            hv.runOnUiThread(
                    new JtdSessionOpened(hv, requestedIndex, opened, file, length, lastModified));
            return;
        } catch (Exception | OutOfMemoryError error) {
            failure = error;
            if (createdSession != null) {
                createdSession.close();
            }
        }
        hv.runOnUiThread(new UiDispatchTask(hv, requestedIndex, failure, (byte) 17));
    }
}

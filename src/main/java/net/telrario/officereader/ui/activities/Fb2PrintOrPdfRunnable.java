/*
 * Runs one of two output actions on the FB2 WebView, chosen by the kind byte: printing the
 * rendered page or converting it to PDF.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.converters.WebToPdfConverter;
import net.telrario.officereader.executors.PrintWebViewExecutor;

public final class Fb2PrintOrPdfRunnable implements Runnable
{
    private static final byte KIND_PRINT = 0;
    private static final byte KIND_PDF = 1;

    public final ViewFb2Activity activity;
    public final byte kind;

    public Fb2PrintOrPdfRunnable(ViewFb2Activity v, byte k)
    {
        activity = v;
        kind = k;
    }

    @Override
    public void run()
    {
        switch (kind)
        {
            case KIND_PRINT:
                PrintWebViewExecutor.newInstance(
                    activity.primaryBaseActivity, activity.binding.webView, activity.filePath).execute();
                break;
            // Any kind other than KIND_PRINT falls through to PDF conversion, so an unknown value
            // still converts.
            case KIND_PDF:
            default:
                new WebToPdfConverter(activity, activity.filePath, activity.binding.webView).convert();
                break;
        }
    }
}

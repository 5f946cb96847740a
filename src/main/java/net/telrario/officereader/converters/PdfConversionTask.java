/*
 * Writes a PDF of a file to the path the converter prepares for ".pdf", as a no-argument callable.
 * It snapshots the source file's length and last-modified time and sets a progress deadline 500 ms
 * ahead. These go with the activity, text view and job into a PdfExportAction, which
 * AtomicConversionOutput.writeBinary runs against the destination. The result is the destination
 * File, or null with a logged error when no destination path was set.
 */
package net.telrario.officereader.converters;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.TextView;

import java.io.File;

import unnamed.AppLogger;
import unnamed.ConversionScope;
import unnamed.PdfExportAction;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.Job;

/**
 * Writes a text file as PDF to the converter's destination path.
 */
public final class PdfConversionTask implements Function0<File> {
    public final TextToPdfConverter converter;
    public final File file;
    public final Job scope;
    public final Activity activity;
    public final TextView textView;

    public PdfConversionTask(TextToPdfConverter converter, File file, Job scope,
                             Activity activity, TextView textView) {
        this.converter = converter;
        this.file = file;
        this.scope = scope;
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public final File invoke() {
        try {
            TextToPdfConverter converter = this.converter;
            // Must run before destFilePath is read, because this call is what fills it; if it
            // leaves the path null, the error branch below returns null.
            converter.setUpDestFilePath(".pdf");
            String path = converter.destFilePath;
            if (path != null) {
                File destinationFile = new File(path);
                File file = this.file;
                // Length and modification time are read once, before the write starts, and passed
                // unchanged to PdfExportAction.
                long expectedSourceLength = file.length();
                long expectedSourceLastModified = file.lastModified();

                // Deadline for the next progress update.
                long progressDebounceMs = 500L;
                // The deadline lives in the element field of a separate LongRef that PdfExportAction
                // receives, so updates to it are visible here and in the action; elapsedRealtime
                // is monotonic, so wall-clock changes do not move it, e.g. a start at 10,000 ms
                // gives 10,500.
                Ref.LongRef nextProgressDeadline = new Ref.LongRef();
                nextProgressDeadline.element = SystemClock.elapsedRealtime() + progressDebounceMs;

                Job scope = this.scope;
                ConversionScope cancellation = new ConversionScope(scope, (byte) 2);
                Activity activity = this.activity;
                TextView textView = this.textView;
                // The job goes both into the ConversionScope and directly into PdfExportAction, so
                // the write and the export action share one job.
                AtomicConversionOutput.writeBinary(destinationFile, cancellation,
                        new PdfExportAction(file, converter, activity,
                                expectedSourceLength, expectedSourceLastModified,
                                scope, textView, nextProgressDeadline));
                return destinationFile;
            }
            AppLogger.error("Required value was null.");
            return null;
        } catch (Throwable thrown) {
            // Any Throwable from path setup or the write leaves the method unchecked.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, letting a checked Throwable pass
        // through without a throws clause.
        throw (T) thrown;
    }
}

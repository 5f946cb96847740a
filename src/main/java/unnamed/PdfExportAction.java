/*
 * Exports a text file into the given stream as an A4 PDF. It then confirms the source was not
 * changed while the export ran. The expected length and modification time are captured before the
 * action runs. Rendering reports progress through a listener and a handler tied to the same Job,
 * the text view and the shared LongRef.
 */
package unnamed;

import android.app.Activity;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import net.telrario.officereader.converters.AtomicConversionOutput;
import net.telrario.officereader.converters.TextToPdfConverter;
import net.telrario.officereader.ui.text.pdf.TextPdfRenderer;

import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.Job;

public final class PdfExportAction implements AtomicConversionOutput.BinaryAction
{
    public final File sourceFile;
    public final TextToPdfConverter converter;
    public final Activity activity;
    /**
     * expectedLength and expectedModified are the values the source file must still have once
     * rendering ends.
     */
    public final long expectedLength;
    public final long expectedModified;
    public final Job renderState;
    public final TextView textView;
    public final Ref.LongRef callback;
    
    public PdfExportAction(final File sourceFile, final TextToPdfConverter converter, final Activity activity, final long expectedLength, final long expectedModified, final Job renderState, final TextView textView, final Ref.LongRef callback) {
        this.sourceFile = sourceFile;
        this.converter = converter;
        this.activity = activity;
        this.expectedLength = expectedLength;
        this.expectedModified = expectedModified;
        this.renderState = renderState;
        this.textView = textView;
        this.callback = callback;
    }
    
    @Override
    public void write(final OutputStream outputStream) throws IOException {
        // The render uses the converter's charset and the activity's cache directory. It writes
        // straight to the caller's stream.
        TextPdfRenderer.write(this.sourceFile, this.converter.charsetName, TextPdfRenderer.PageSpec.a4(), new RenderHook((byte)13), outputStream, this.activity.getCacheDir(), new ConversionProgressListener((byte)18, this.renderState), new ExportProgressHandler(this.textView, this.callback, this.renderState, this.activity));
        // The check runs only after rendering. If the file is gone or its length or timestamp
        // differ (say 1024 captured vs 1100 now), write throws IOException even though bytes were
        // already written.
        if (!this.sourceFile.isFile() || this.expectedLength != this.sourceFile.length() || this.expectedModified != this.sourceFile.lastModified()) {
            throw new IOException("TXT source changed during export");
        }
    }
}

/*
 * The kind byte is stored but never read by write, which only streams the document's pages into
 * the given stream and closes neither the stream nor the document.
 */
package unnamed;

import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;

import net.telrario.officereader.converters.AtomicConversionOutput;

/** Writes a finished Android PdfDocument to the conversion output. */
public final class BinaryWriteAction implements AtomicConversionOutput.BinaryAction {
    public final byte kind;
    public final PdfDocument document;

    public BinaryWriteAction(byte kind, PdfDocument document) {
        this.kind = kind;
        this.document = document;
    }

    @Override
    public void write(OutputStream outputStream) throws IOException {
        document.writeTo(outputStream);
    }
}

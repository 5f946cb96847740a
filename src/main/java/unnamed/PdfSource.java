package unnamed;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

/** The PDF file a PDFView shows; the document is opened from it through a read-only descriptor. */
public final class PdfSource {
    public final File file;

    public PdfSource(File file) {
        this.file = file;
    }

    /** The opened document owns the descriptor; it is closed here only when opening fails. */
    public PdfDocument createDocument(Context context, PdfiumCore core, String password) throws IOException {
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            return core.newDocument(descriptor, password);
        } catch (IOException | RuntimeException e) {
            descriptor.close();
            throw e;
        }
    }
}

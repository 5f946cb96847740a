/*
 * Turns an int picked in one of the PDF viewer's dialogs into an action on the viewer activity,
 * with the byte kind choosing how the int is read. Kind 0 passes it unchanged to onMenuAction, and
 * any other kind treats it as an index into the conversions.
 */
package unnamed;

import java.util.function.IntConsumer;

import net.telrario.officereader.converters.DocsApiConverter;
import net.telrario.officereader.converters.PdfToRasterizePdfConverter;
import net.telrario.officereader.ui.activities.ViewPdfActivity;

/** Choices made in the PDF viewer's dialogs: a footer menu item (0) or a conversion of R.array.convert_pdf_arrays (1). */
public final class DialogCallback implements IntConsumer {
    public final ViewPdfActivity activity;
    public final byte kind;

    public DialogCallback(ViewPdfActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(int value) {
        if (kind == 0) {
            activity.onMenuAction(value);
            return;
        }
        // A conversion starts only while the activity is alive and has a document, because each
        // converter is handed the document's path.
        if (activity.isFinishing() || activity.isDestroyed() || !activity.hasLoadedDocument()) return;
        String path = activity.getDocumentPath();
        switch (value) {
            case 0:
                new DocsApiConverter(activity, path, ".docx").convert();
                break;
            case 1:
                new DocsApiConverter(activity, path, ".txt").convert();
                break;
            case 2:
                new PdfToRasterizePdfConverter(activity, activity.viewBinding.pdfView.getPdfFile(), path).convert();
                break;
            // Indexes past 2 do nothing.
            default:
                break;
        }
    }
}

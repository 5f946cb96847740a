// Stand-in for the docs conversion API client (its server is not reachable here): every call is refused as the
// server would refuse it, and answers no document, so the app shows its own conversion error.
package unnamed;

import android.util.Log;

import java.io.File;

/**
 * Every conversion here only logs a warning naming the operation and file, then returns null
 * without reading or sending the file, whereas the real client hands back the converted bytes or
 * text.
 */
public final class DocsApiClient {
    public final byte kind;

    public DocsApiClient(byte kind) {
        this.kind = kind;
    }

    private static <T> T refuse(String operation, File file) {
        Log.w("DocsApiClient", operation + " refused: no conversion server for " + file);
        return null;
    }

    public byte[] multiFormatToPptx(File file) {
        return refuse("multiFormatToPptx", file);
    }

    public byte[] multiFormatToDocx(File file) {
        return refuse("multiFormatToDocx", file);
    }

    public TextResult multiFormatToText(File file) {
        return refuse("multiFormatToText", file);
    }

    public byte[] docxToPdf(File file) {
        return refuse("docxToPdf", file);
    }

    public TextResult docxToText(File file) {
        return refuse("docxToText", file);
    }

    public byte[] pptToPptx(File file) {
        return refuse("pptToPptx", file);
    }

    public byte[] pptToPdf(File file) {
        return refuse("pptToPdf", file);
    }

    public byte[] pptxToPdf(File file) {
        return refuse("pptxToPdf", file);
    }

    public TextResult pptxToText(File file) {
        return refuse("pptxToText", file);
    }

    public byte[] odtToPdf(File file) {
        return refuse("odtToPdf", file);
    }

    public byte[] odtToDocx(File file) {
        return refuse("odtToDocx", file);
    }

    public byte[] odpToPdf(File file) {
        return refuse("odpToPdf", file);
    }

    public byte[] odpToPptx(File file) {
        return refuse("odpToPptx", file);
    }

    public byte[] odsToXlsx(File file) {
        return refuse("odsToXlsx", file);
    }

    public byte[] documentToPdf(File file) {
        return refuse("documentToPdf", file);
    }

    public byte[] documentToDocx(File file) {
        return refuse("documentToDocx", file);
    }

    public byte[] docToDocx(File file) {
        return refuse("docToDocx", file);
    }

    public byte[] docToPdf(File file) {
        return refuse("docToPdf", file);
    }

    public TextResult docToText(File file) {
        return refuse("docToText", file);
    }
}

/* Creates a new file for the home screen's "create" sheet, and opens it in the editor that its extension belongs to. */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import net.telrario.officereader.ui.activities.HomeCreateFileDialog;

import net.telrario.officereader.services.HomeCreateFormats;
import net.telrario.officereader.ui.activities.edit.EditCodeActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.edit.EditHwpActivity;
import net.telrario.officereader.ui.activities.edit.EditIpynbActivity;
import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;
import net.telrario.officereader.ui.activities.edit.EditMdActivity;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditRtfActivity;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;

public final class FileNameResolver {
    /**
     * Creates rawName (its suffix replaced by extension) in parent and writes an empty document of
     * that format: a Word document with no text, a workbook with one empty sheet, a presentation
     * with no slide (the editor adds the first), one blank A4 PDF page, or an empty text file.
     * Throws IllegalArgumentException for an unusable name, FileAlreadyExistsException when the
     * file exists, and IOException when no empty document of the format can be made (HWP).
     */
    public static File create(File parent, String extension, String rawName) throws IOException {
        String name = rawName == null ? "" : rawName.trim();
        if (name.isEmpty() || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf('\u0000') >= 0
                || name.equals(".") || name.equals("..")) {
            throw new IllegalArgumentException("Invalid file name");
        }
        String fileName = HomeCreateFileDialog.withExtension(name, extension);
        if (fileName.getBytes(StandardCharsets.UTF_8).length > 255) {
            throw new IllegalArgumentException("File name too long");
        }
        String format = extension.toLowerCase(Locale.ROOT);
        if ("hwp".equals(format)) {
            throw new IOException("No empty HWP document can be written");
        }
        File file = new File(parent, fileName);
        // createFile fails with FileAlreadyExistsException when the name is taken, so an existing
        // file is never overwritten.
        Files.createFile(file.toPath());
        boolean written = false;
        try (OutputStream out = new FileOutputStream(file)) {
            switch (format) {
                case "docx":
                    try (XWPFDocument document = new XWPFDocument()) {
                        document.createParagraph();
                        document.write(out);
                    }
                    break;
                case "xlsx":
                    try (XSSFWorkbook workbook = new XSSFWorkbook()) {
                        workbook.createSheet();
                        workbook.write(out);
                    }
                    break;
                case "pptx":
                    try (XMLSlideShow slideShow = new XMLSlideShow()) {
                        slideShow.write(out);
                    }
                    break;
                case "pdf":
                    try (PDDocument document = new PDDocument()) {
                        document.addPage(new PDPage(PDRectangle.A4));
                        document.save(out);
                    }
                    break;
                default:
                    // Text formats start empty.
                    break;
            }
            written = true;
        } finally {
            if (!written) file.delete();
        }
        return file;
    }

    /** Throws ActivityNotFoundException when no editor takes the extension. */
    public static void open(Activity activity, String path) {
        int dot = path.lastIndexOf('.');
        String suffix = dot < 0 ? null : path.substring(dot + 1).toLowerCase(Locale.ROOT);
        HomeCreateFormats.Editor editor = HomeCreateFormats.editor(suffix);
        if (editor == null) throw new android.content.ActivityNotFoundException(path);
        Intent intent;
        switch (editor) {
            case OFFICE: intent = EditOfficeActivity.newIntent(activity, path); break;
            case TEXT: intent = EditLargeTextActivity.newIntent(activity, path, "UTF-8", 0L); break;
            case PDF: intent = EditPdfActivity.newIntent(activity, path); break;
            case HWP: intent = EditHwpActivity.newIntent(activity, path); break;
            case MARKDOWN: intent = EditMdActivity.newIntent(activity, path); break;
            case TABLE: intent = EditXsvActivity.newIntent(activity, path); break;
            case RTF: intent = EditRtfActivity.newIntent(activity, path); break;
            case HTML: intent = EditHtmlActivity.newIntent(activity, path); break;
            case NOTEBOOK: intent = EditIpynbActivity.newIntent(activity, path); break;
            default: intent = EditCodeActivity.newIntent(activity, path); break;
        }
        activity.startActivity(intent);
    }
}

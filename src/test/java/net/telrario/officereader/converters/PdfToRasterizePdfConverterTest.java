/*
 * Tests the PDF viewer's rasterizing Convert. A two-page text PDF is built with PDFBox and opened
 * in the viewer. The third format of the convert sheet is picked, and the test waits for either
 * the result dialog or the error text. One test checks the new PDF's page sizes, single image and
 * empty text layer. The other puts the source in the output folder and expects an error, with the
 * source left byte for byte.
 */
package net.telrario.officereader.converters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioGroup;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import net.telrario.officereader.Host;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The PDF viewer's Convert -> rasterized PDF: each page becomes an image page of a new PDF. */
@RunWith(RobolectricTestRunner.class)
public class PdfToRasterizePdfConverterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes two 300×400-point pages, each showing "Page N" in 20-point Helvetica, into source and
     * returns it.
     */
    private static File twoPages(File source) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 2; i++) {
                PDPage page = new PDPage(new PDRectangle(300, 400));
                document.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                    text.beginText();
                    text.setFont(PDType1Font.HELVETICA, 20);
                    // Places the text well inside the page (40, 300 from the lower left), so it
                    // lands within the rasterized image.
                    text.newLineAtOffset(40, 300);
                    text.showText("Page " + (i + 1));
                    text.endText();
                }
            }
            document.save(source);
        }
        return source;
    }

    /** Opens the PDF and, after the ad, picks the rasterized PDF in the viewer's convert sheet. */
    private static ViewPdfActivity rasterize(File source) throws Exception {
        // The convert sheet (its other choices use a web service) needs the internet.
        Host.network();
        ViewPdfActivity activity = ViewerTestSupport.open(ViewPdfActivity.class, source, "application/pdf");
        // Convert is pressed only after the viewer reports its document loaded.
        ViewerTestSupport.idleUntil(activity::hasLoadedDocument);
        ViewerTestSupport.watchAdThenConvert(activity, activity.viewBinding.bottomButtons.convertButton);
        Dialog convert = ShadowDialog.getLatestDialog();
        RadioGroup formats = convert.findViewById(R.id.convert_formats);
        // Selects the group's third child, which stands for the rasterized PDF here. check marks
        // it before confirm is clicked.
        formats.check(formats.getChildAt(2).getId());
        convert.findViewById(R.id.convert_confirm).performClick();
        String failed = activity.getString(R.string.msg_convert_file_err);
        // Waits for either outcome: the completion dialog, or the error text in the content view.
        // This lets the success test and the overwrite test share the helper.
        ViewerTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.conversion_complete_path) != null
                || ViewerTestSupport.findText(activity.findViewById(android.R.id.content), failed) != null);
        return activity;
    }

    @Test
    public void convertToARasterizedPdfWritesOneImagePagePerPage() throws Exception {
        // The source is named two.pdf, so the result is expected under the same name in the
        // converted folder.
        rasterize(twoPages(folder.newFile("two.pdf")));

        assertNotNull("no conversion result shown",
                ShadowDialog.getLatestDialog().findViewById(R.id.conversion_complete_path));
        File output = new File(Environment.getExternalStorageDirectory(), "Office Reader/Converted Files/two.pdf");
        assertTrue(output + " missing", output.length() > 0);
        try (PDDocument rasterized = PDDocument.load(output)) {
            assertEquals(2, rasterized.getNumberOfPages());
            for (PDPage page : rasterized.getPages()) {
                // A page under 400 points wide is drawn at 1.5 times, one pixel a point.
                assertEquals(450, page.getMediaBox().getWidth(), 0.5);
                // Both sides follow the same factor: 300 × 1.5 = 450 and 400 × 1.5 = 600.
                assertEquals(600, page.getMediaBox().getHeight(), 0.5);
                int images = 0, dark = 0;
                // Counts the page's image XObjects and, inside them, the dark pixels. Other
                // XObject kinds are skipped.
                for (org.apache.pdfbox.cos.COSName name : page.getResources().getXObjectNames()) {
                    if (!(page.getResources().getXObject(name) instanceof PDImageXObject)) continue;
                    images++;
                    java.awt.image.BufferedImage image = ((PDImageXObject) page.getResources().getXObject(name)).getImage();
                    for (int x = 0; x < image.getWidth(); x++) {
                        for (int y = 0; y < image.getHeight(); y++) {
                            // Tests the low byte of ARGB (blue). White paper has 255 there and
                            // black text is near 0, so any text pixel counts as dark.
                            if ((image.getRGB(x, y) & 0xFF) < 0x80) dark++;
                        }
                    }
                }
                // The page's text is in the picture, not in the text layer.
                assertEquals(1, images);
                assertTrue(dark > 0);
            }
            // The stripper finds no text anywhere; trim removes its line breaks.
            assertEquals("", new org.apache.pdfbox.text.PDFTextStripper().getText(rasterized).trim());
        }
    }

    @Test
    public void aPdfAlreadyInTheConvertedFilesFolderIsNotWrittenOverByItsOwnResult() throws Exception {
        File converted = new File(Environment.getExternalStorageDirectory(), "Office Reader/Converted Files");
        converted.mkdirs();
        // The source sits in the output folder itself, so its result would have the same path as
        // the source.
        File source = twoPages(new File(converted, "two.pdf"));
        byte[] before = Files.readAllBytes(source.toPath());
        ViewPdfActivity activity = rasterize(source);
        // The conversion must refuse with the app's error text instead of writing.
        assertNotNull(ViewerTestSupport.findText(activity.findViewById(android.R.id.content),
                activity.getString(R.string.msg_convert_file_err)));
        // The source file's bytes are unchanged.
        assertArrayEquals(before, Files.readAllBytes(source.toPath()));
    }
}

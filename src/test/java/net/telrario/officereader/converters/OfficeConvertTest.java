/*
 * Drives the office viewer's Convert end to end. Each test writes an Office file with POI into a
 * temporary folder, opens it, gets past the ad and confirms the offered format. It then idles the
 * main looper until a result shows. The spreadsheet case reads the written PDF with PDFBox. The
 * Word case expects the app's error toast, a still-open viewer and no output file.
 */
package net.telrario.officereader.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import net.telrario.officereader.Host;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The office viewer's Convert: a spreadsheet to PDF on the device, a Word file through the cloud conversion. */
@RunWith(RobolectricTestRunner.class)
// The legacy graphics mode has no font metrics, so the sheet's cells would get no text size.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfficeConvertTest {
    /**
     * Holds the generated source files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the file and, after the ad, confirms the first format of the viewer's convert sheet. */
    private static ViewOfficeActivity convert(File file) throws Exception {
        // The cloud conversion's formats are offered only with the internet.
        Host.network();
        ViewOfficeActivity activity = ViewerTestSupport.openOffice(file, null);
        ViewerTestSupport.watchAdThenConvert(activity, activity.binding.bottomButtons.convertButton);
        // No format is checked, so the sheet's first, preselected format is the one confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.convert_confirm).performClick();
        return activity;
    }

    @Test
    public void aSpreadsheetBecomesAPdfOfItsCellsOnTheDevice() throws Exception {
        XSSFWorkbook book = new XSSFWorkbook();
        XSSFSheet sales = book.createSheet("Sales");
        // Three rows of two string cells: a header plus two data rows, all of whose text the PDF
        // should contain.
        String[][] rows = {{"Fruit", "Amount"}, {"Apples", "3"}, {"Pears", "5"}};
        for (int r = 0; r < rows.length; r++) {
            XSSFRow row = sales.createRow(r);
            row.createCell(0).setCellValue(rows[r][0]);
            row.createCell(1).setCellValue(rows[r][1]);
        }
        File file = new File(folder.getRoot(), "fruit.xlsx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        convert(file);
        // Polls up to 50 idle rounds. It stops as soon as the latest dialog holds the result path
        // view, which appears only once the conversion reports back.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().findViewById(R.id.conversion_complete_path) == null; i++) {
            ViewerTestSupport.idle();
        }

        // Adds the latest toast to the failure message, so a failed conversion shows its reason.
        assertNotNull("no conversion result shown: " + ShadowToast.getTextOfLatestToast(),
                ShadowDialog.getLatestDialog().findViewById(R.id.conversion_complete_path));
        // The result keeps the source's base name with a .pdf extension, under the converted-files
        // folder of external storage.
        File output = new File(Environment.getExternalStorageDirectory(), "Office Reader/Converted Files/fruit.pdf");
        try (PDDocument pdf = PDDocument.load(output)) {
            // Three short rows fit on a single page.
            assertEquals(1, pdf.getNumberOfPages());
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("Apples") && text.contains("Pears") && text.contains("Amount"));
        }
    }

    @Test
    public void aWordFileSentToTheCloudWithoutAKeyEndsInTheAppsOwnError() throws Exception {
        XWPFDocument doc = new XWPFDocument();
        doc.createParagraph().createRun().setText("Quarterly report");
        File file = new File(folder.getRoot(), "report.docx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            doc.write(out);
        }
        ViewOfficeActivity activity = convert(file);
        String failed = activity.getString(R.string.msg_convert_file_err);
        // Polls up to 50 idle rounds until the app's conversion error toast appears.
        for (int i = 0; i < 50 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            ViewerTestSupport.idle();
        }

        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // A failed conversion leaves the viewer open.
        assertFalse(activity.isFinishing());
        // A failed conversion leaves no PDF behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Office Reader/Converted Files/report.pdf").exists());
    }
}

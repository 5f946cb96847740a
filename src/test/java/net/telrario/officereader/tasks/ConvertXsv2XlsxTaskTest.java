/*
 * Exercises the task that turns comma- or tab-separated text into an XLSX workbook. It calls
 * doInBackground directly on the test thread, then reads either the result with Apache POI or the
 * task's failure reason. One helper writes the input as UTF-8 and runs the task, and another opens
 * the first sheet of what it wrote. The cases cover quoting rules, how the delimiter is picked,
 * refused file types, an undecodable input and an output path that is the input itself.
 */
package net.telrario.officereader.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CSV/TSV to XLSX: the delimiter from the extension or the MIME type, quoted fields, refused inputs. */
@RunWith(RobolectricTestRunner.class)
public class ConvertXsv2XlsxTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 into a temporary file with the given name and converts it to name +
     * ".xlsx" beside it, passing only the MIME type; the task is returned whether or not it
     * succeeded, so callers read either its outputPath or getFailureReason.
     */
    private ConvertXsv2XlsxTask convert(String name, String mime, String text) throws Exception {
        File source = folder.newFile(name);
        Files.write(source.toPath(), text.getBytes(StandardCharsets.UTF_8));
        ConvertXsv2XlsxTask task = new ConvertXsv2XlsxTask(source.getPath(), new File(folder.getRoot(), name + ".xlsx").getPath(), null, mime, null);
        task.doInBackground();
        return task;
    }

    /**
     * Reads back the workbook at the task's outputPath; these tests only check its first sheet.
     */
    private Sheet sheet(ConvertXsv2XlsxTask task) throws Exception {
        Workbook book = WorkbookFactory.create(new File(task.outputPath));
        return book.getSheetAt(0);
    }

    @Test
    public void quotedFieldsKeepDelimitersQuotesAndLineBreaks() throws Exception {
        // Row one is a, then "b, c" whose comma stays inside the quotes, then say "hi" where each
        // doubled quote collapses to one; row two starts with a quoted field holding a line break,
        // so that newline does not end the record.
        Sheet sheet = sheet(convert("q.csv", null, "a,\"b, c\",\"say \"\"hi\"\"\"\n\"two\nlines\",x\n"));
        assertEquals("b, c", sheet.getRow(0).getCell(1).getStringCellValue());
        assertEquals("say \"hi\"", sheet.getRow(0).getCell(2).getStringCellValue());
        assertEquals("two\nlines", sheet.getRow(1).getCell(0).getStringCellValue());
        assertEquals("x", sheet.getRow(1).getCell(1).getStringCellValue());
    }

    @Test
    public void delimiterComesFromTheExtensionThenTheMimeType() throws Exception {
        // The .tsv extension beats the text/csv type: "a,x\tb" splits on the tab, so cell 1 is b.
        assertEquals("b", sheet(convert("t.tsv", "text/csv", "a,x\tb\n")).getRow(0).getCell(1).getStringCellValue());
        // With no extension the MIME type decides even with a charset parameter on it: splitting
        // on the comma leaves x\tb in cell 1.
        assertEquals("x\tb", sheet(convert("download", "text/csv; charset=utf-8", "a,x\tb\n")).getRow(0).getCell(1).getStringCellValue());
        ConvertXsv2XlsxTask unknown = convert("data.bin", "application/octet-stream", "a,b\n");
        assertEquals(ConvertXsv2XlsxTask.FailureReason.UNSUPPORTED_FILE, unknown.getFailureReason());
        // A spreadsheet extension is refused even when the type says CSV, and no output file is
        // left behind.
        ConvertXsv2XlsxTask office = convert("sheet.xlsx", "text/csv", "a,b\n");
        assertEquals(ConvertXsv2XlsxTask.FailureReason.UNSUPPORTED_FILE, office.getFailureReason());
        assertFalse(new File(office.outputPath).exists());
    }

    @Test
    public void undecidableEncodingFailsAsEncoding() throws Exception {
        File source = folder.newFile("latin.csv");
        // René,Zürich as windows-1252 bytes is not valid UTF-8, so with no charset given the task
        // fails with ENCODING.
        Files.write(source.toPath(), "Ren\u00e9,Z\u00fcrich\n".getBytes("windows-1252"));
        ConvertXsv2XlsxTask task = new ConvertXsv2XlsxTask(source.getPath(), new File(folder.getRoot(), "latin.xlsx").getPath(), null);
        assertFalse(task.doInBackground());
        assertEquals(ConvertXsv2XlsxTask.FailureReason.ENCODING, task.getFailureReason());
        // Naming windows-1252 in the third argument lets the same bytes convert.
        task = new ConvertXsv2XlsxTask(source.getPath(), new File(folder.getRoot(), "latin2.xlsx").getPath(), "windows-1252", null);
        assertTrue(task.doInBackground());
    }

    @Test
    public void outputOnTheSourceItselfFails() throws Exception {
        File source = folder.newFile("self.csv");
        Files.write(source.toPath(), "a,b\n".getBytes(StandardCharsets.UTF_8));
        // An output path equal to the source fails as IO, and the check below shows the source
        // bytes are left as they were.
        ConvertXsv2XlsxTask task = new ConvertXsv2XlsxTask(source.getPath(), source.getPath(), null);
        assertFalse(task.doInBackground());
        assertEquals(ConvertXsv2XlsxTask.FailureReason.IO, task.getFailureReason());
        assertEquals("a,b\n", new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8));
    }
}

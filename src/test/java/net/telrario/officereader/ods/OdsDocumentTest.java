/*
 * Builds a minimal ODS zip by hand, with a mimetype entry and a content.xml, reads it with
 * OdsDocument.read and checks where cells land on the first sheet and what find returns.
 */
package net.telrario.officereader.ods;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Where an ODS sheet's cells land: repeated cells and rows, merged (covered) cells, typed values, find. */
public class OdsDocumentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void repeatsAndCoveredCellsKeepLaterCellsInPlace() throws Exception {
        File ods = folder.newFile("book.ods");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ods))) {
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/vnd.oasis.opendocument.spreadsheet".getBytes(StandardCharsets.US_ASCII));
            zip.putNextEntry(new ZipEntry("content.xml"));
            // Row 0 holds a cell spanning two columns, its covered cell, a float 3 and a formula
            // cell showing 6.00. Row 1 is one row of five empty cells repeated twice, filling rows
            // 1 and 2. Row 3 holds an empty cell and then 'Pear' repeated across three columns.
            zip.write(("<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
                    + " xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\" xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\">"
                    + "<office:body><office:spreadsheet><table:table table:name=\"Sales\">"
                    + "<table:table-row><table:table-cell table:number-columns-spanned=\"2\"><text:p>Merged</text:p></table:table-cell>"
                    + "<table:covered-table-cell/><table:table-cell office:value-type=\"float\" office:value=\"3\"/>"
                    + "<table:table-cell table:formula=\"of:=[.C1]*2\" office:value-type=\"float\" office:value=\"6\"><text:p>6.00</text:p></table:table-cell></table:table-row>"
                    + "<table:table-row table:number-rows-repeated=\"2\"><table:table-cell table:number-columns-repeated=\"5\"/></table:table-row>"
                    + "<table:table-row><table:table-cell/><table:table-cell table:number-columns-repeated=\"3\"><text:p>Pear</text:p></table:table-cell></table:table-row>"
                    + "</table:table><table:table table:name=\"Notes\"/></office:spreadsheet></office:body>"
                    + "</office:document-content>").getBytes(StandardCharsets.UTF_8));
        }
        OdsDocument document = OdsDocument.read(ods, () -> true);
        // The empty Notes table still counts as a sheet.
        assertEquals(2, document.sheets.size());
        OdsDocument.Sheet sheet = document.sheets.get(0);
        // the covered cell holds nothing and the next cell stays in column C; paragraph text wins over the value
        assertEquals("Merged||3|6.00", sheet.cellAt(0, 0) + "|" + sheet.cellAt(0, 1) + "|" + sheet.cellAt(0, 2) + "|" + sheet.cellAt(0, 3));
        // The two repeated rows push the last row down to index 3, and the cell repeated three
        // times fills columns 1 to 3 after the empty first cell.
        assertEquals("|Pear|Pear|Pear", sheet.cellAt(3, 0) + "|" + sheet.cellAt(3, 1) + "|" + sheet.cellAt(3, 2) + "|" + sheet.cellAt(3, 3));
        // The row count is 1 + 2 repeated + 1 = 4.
        assertEquals(4, sheet.rowCount);
        // find ignores case, so 'pEAR' matches all three Pear cells.
        assertEquals(3, sheet.find("pEAR", 10).size());
        // Matches come in column order, so the third one is in column 3.
        assertEquals(3, sheet.find("pear", 10).get(2).column);
    }
}

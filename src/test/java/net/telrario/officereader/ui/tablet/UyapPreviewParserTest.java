/*
 * Builds small UDF archives in a temporary folder and checks what UyapPreviewParser.loadPreview
 * returns for them. Each archive holds one content.xml entry whose CDATA body is TEXT and whose
 * elements address that body by startOffset and length. content() varies only the length of the
 * table cell. The second argument to loadPreview is a supplier asked whether to go on, and each
 * test passes one that always answers true or always answers false.
 */
package net.telrario.officereader.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DocumentPreviewResult;

/** The tablet preview of UDF documents (content.xml text addressed by code-point offsets). */
@RunWith(RobolectricTestRunner.class)
public class UyapPreviewParserTest {
    /**
     * Offsets used by content(): "Hello" is 0 to 4, the space is 5, "world" is 6 to 10, the
     * zero-width space is 11, and "Table A" is 12 to 18, seven code points.
     */
    private static final String TEXT = "Hello world\u200bTable A";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes contentXml as UTF-8 into a single content.xml entry; the name only has to be unique
     * within the test's folder.
     */
    private File udf(String name, String contentXml) throws IOException {
        File file = folder.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("content.xml"));
            out.write(contentXml.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return file;
    }

    /**
     * With tableLength 7 the cell covers "Table A" fully; with 3 it covers only "Tab" and leaves
     * offsets 15 to 18 unaddressed.
     */
    private static String content(int tableLength) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><template format_id=\"1.8\">"
                + "<content><![CDATA[" + TEXT + "]]></content><properties/>"
                + "<elements resolver=\"hvl-default\"><paragraph><content startOffset=\"0\" length=\"5\"/>"
                + "<space startOffset=\"5\" length=\"1\"/><content startOffset=\"6\" length=\"5\"/></paragraph>"
                + "<table><row><cell><paragraph><content startOffset=\"12\" length=\"" + tableLength + "\"/>"
                + "</paragraph></cell></row></table></elements><styles/></template>";
    }

    @Test
    public void paragraphsAndTablesComeFromTheTextOffsets() throws IOException {
        DocumentPreviewResult result = UyapPreviewParser.loadPreview(udf("a.udf", content(7)), () -> true);
        assertNotNull(result);
        assertFalse(result.locked);
        assertTrue(result.cover);
        TabletPreviewContent preview = (TabletPreviewContent) result.payload;
        // One block for the paragraph, joined from its two content runs and the space, and one
        // block for the table.
        assertEquals(2, preview.blocks.size());
        assertEquals("Hello world", preview.blocks.get(0).text);
        // rows is a list of rows, each a list of cell texts: here one row holding one cell.
        assertEquals(Collections.singletonList(Arrays.asList("Table A")), preview.blocks.get(1).rows);
    }

    @Test
    public void textNotCoveredByAnyElementGivesNoPreview() throws IOException {
        // content(3) leaves "le A" unaddressed, and the whole preview is dropped rather than shown
        // in part.
        assertNull(UyapPreviewParser.loadPreview(udf("b.udf", content(3)), () -> true));
    }

    @Test
    public void archiveWithoutContentGivesEmptyResult() throws IOException {
        File file = folder.newFile("c.udf");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("other.xml"));
            out.closeEntry();
        }
        // result must be non-null here, since its fields are read next; only its payload is empty.
        DocumentPreviewResult result = UyapPreviewParser.loadPreview(file, () -> true);
        assertNull(result.payload);
        assertFalse(result.locked);
    }

    @Test
    public void aStoppedPreviewGivesNothing() throws IOException {
        assertNull(UyapPreviewParser.loadPreview(udf("d.udf", content(7)), () -> false));
    }

    @Test
    public void xmlBrokenAfterTheBodyWasReadGivesNoPreview() throws IOException {
        // The inserted paragraph is never closed, so the end tag of elements no longer matches,
        // and this happens after the CDATA body and every real element have been parsed.
        String broken = content(7).replace("</table></elements>", "</table><paragraph></elements>");
        assertNull(UyapPreviewParser.loadPreview(udf("e.udf", broken), () -> true));
    }
}

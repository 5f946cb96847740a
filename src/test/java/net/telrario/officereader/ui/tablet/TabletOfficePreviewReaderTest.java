/*
 * Writes small Office Open XML packages into a temporary folder and reads them with
 * TabletOfficePreviewReader.read, checking the TabletPreviewContent it returns: its kind, its
 * blocks of text or table rows, and its truncated flag. zip() writes name and content pairs as
 * entries, and rootRels() writes the root relationship that leads the reader to the main part, so
 * each test writes only the parts that path needs. The third argument of read is given as a lambda
 * returning true in every call. The last test checks OoxmlRelationships.resolveTarget on its own.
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
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The tablet preview of Office Open XML files, on packages written here. */
public class TabletOfficePreviewReaderTest {
    /**
     * Namespace of relationship parts, set as the default namespace of every Relationships element
     * written here.
     */
    private static final String RELS_NS = "http://schemas.openxmlformats.org/package/2006/relationships";
    /**
     * Prefix of relationship types; the part kind, such as officeDocument, worksheet or slide, is
     * appended to it.
     */
    private static final String REL_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
    /**
     * Namespace declarations pasted into root elements: W binds the w prefix, S sets the
     * spreadsheet namespace as default and binds r, and P binds a, r and p.
     */
    private static final String W = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";
    private static final String S = "xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" "
            + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";
    private static final String P = "xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" "
            + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" "
            + "xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"";

    /**
     * Gives each test a fresh folder that JUnit deletes afterwards, so file names like a.docx
     * don't clash between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * entries alternates entry name and content, so its length must be even, or entries[i + 1]
     * throws. Content is written as UTF-8, and closing the stream writes the zip's central
     * directory before read opens the file.
     */
    private File zip(String name, String... entries) throws IOException {
        File file = folder.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    /**
     * Builds the package's root relationship, rId1 of type officeDocument, which the reader
     * follows from _rels/.rels to find the main part at target.
     */
    private static String rootRels(String target) {
        return "<Relationships xmlns=\"" + RELS_NS + "\"><Relationship Id=\"rId1\" Type=\"" + REL_TYPE
                + "officeDocument\" Target=\"" + target + "\"/></Relationships>";
    }

    @Test
    public void wordDocumentGivesHeadingParagraphsAndTable() throws IOException {
        // The Heading1 style marks the heading, split runs are joined, text in delText is left
        // out, and the table becomes one block of rows.
        File file = zip("a.docx",
                "_rels/.rels", rootRels("word/document.xml"),
                "word/document.xml", "<w:document " + W + "><w:body>"
                        + "<w:p><w:pPr><w:pStyle w:val=\"Heading1\"/></w:pPr><w:r><w:t>Title</w:t></w:r></w:p>"
                        + "<w:p><w:r><w:t xml:space=\"preserve\">Hello </w:t></w:r><w:r><w:t>world</w:t></w:r>"
                        + "<w:r><w:delText>gone</w:delText></w:r></w:p>"
                        + "<w:tbl><w:tr><w:tc><w:p><w:r><w:t>a1</w:t></w:r></w:p></w:tc>"
                        + "<w:tc><w:p><w:r><w:t>b1</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"
                        + "</w:body></w:document>");
        // The extension is passed with a dot and in capitals, and is still read as docx.
        TabletPreviewContent content = TabletOfficePreviewReader.read(file, ".DOCX", () -> true);
        assertNotNull(content);
        assertEquals(TabletPreviewContent.Kind.DOCUMENT, content.kind);
        // Three blocks: heading, joined paragraph and table; the deleted run adds neither a block
        // nor text.
        assertEquals(3, content.blocks.size());
        assertEquals("Title", content.blocks.get(0).text);
        assertTrue(content.blocks.get(0).heading);
        assertEquals("Hello world", content.blocks.get(1).text);
        assertFalse(content.blocks.get(1).heading);
        assertEquals(Arrays.asList(Arrays.asList("a1", "b1")), content.blocks.get(2).rows);
        assertFalse(content.truncated);
    }

    @Test
    public void spreadsheetShowsFirstVisibleSheetWithSharedStrings() throws IOException {
        // The first sheet is hidden, so the preview moves on to Data; its relationship target is
        // package-absolute, unlike sheet1's relative one.
        File file = zip("b.xlsx",
                "_rels/.rels", rootRels("xl/workbook.xml"),
                "xl/workbook.xml", "<workbook " + S + "><sheets>"
                        + "<sheet name=\"Hidden\" sheetId=\"1\" state=\"hidden\" r:id=\"rId1\"/>"
                        + "<sheet name=\"Data\" sheetId=\"2\" r:id=\"rId2\"/></sheets></workbook>",
                "xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + RELS_NS + "\">"
                        + "<Relationship Id=\"rId1\" Type=\"" + REL_TYPE + "worksheet\" Target=\"worksheets/sheet1.xml\"/>"
                        + "<Relationship Id=\"rId2\" Type=\"" + REL_TYPE + "worksheet\" Target=\"/xl/worksheets/sheet2.xml\"/>"
                        + "</Relationships>",
                "xl/worksheets/sheet1.xml", "<worksheet " + S + "><sheetData/></worksheet>",
                "xl/worksheets/sheet2.xml", "<worksheet " + S + "><sheetData>"
                        + "<row r=\"1\"><c r=\"A1\" t=\"s\"><v>1</v></c><c r=\"C1\"><v>3.5</v></c></row>"
                        + "<row r=\"4\"><c r=\"B4\" t=\"inlineStr\"><is><t>inline</t></is></c>"
                        + "<c r=\"C4\" t=\"b\"><v>1</v></c></row></sheetData></worksheet>",
                "xl/sharedStrings.xml", "<sst " + S + "><si><t>zero</t></si>"
                        + "<si><r><t>on</t></r><r><t>e</t></r><rPh><t>ph</t></rPh></si></sst>");
        TabletPreviewContent content = TabletOfficePreviewReader.read(file, "xlsx", () -> true);
        assertNotNull(content);
        assertEquals(TabletPreviewContent.Kind.SHEET, content.kind);
        assertEquals("Data", content.sectionName);
        List<List<String>> rows = content.blocks.get(0).rows;
        // The first row is a header of column letters after an empty corner cell, running up to C,
        // the last column used.
        assertEquals(Arrays.asList("", "A", "B", "C"), rows.get(0));
        // Each row starts with its row number. A1 is shared string 1, whose runs on and e join to
        // one while the phonetic rPh text is dropped, and the empty B1 is padded in.
        assertEquals(Arrays.asList("1", "one", "", "3.5"), rows.get(1));
        // Rows 2 and 3 are absent from sheetData and are not padded in; row 4 shows an inline
        // string and a boolean 1 as TRUE.
        assertEquals(Arrays.asList("4", "", "inline", "TRUE"), rows.get(2));
    }

    @Test
    public void formulaCellsShowTheirCachedValue() throws IOException {
        // Cells with an f element carry a cached v value, and the preview shows that value without
        // evaluating the formula.
        File file = zip("f.xlsx",
                "_rels/.rels", rootRels("xl/workbook.xml"),
                "xl/workbook.xml", "<workbook " + S + "><sheets><sheet name=\"S\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>",
                "xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + RELS_NS + "\"><Relationship Id=\"rId1\" Type=\""
                        + REL_TYPE + "worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>",
                "xl/worksheets/sheet1.xml", "<worksheet " + S + "><sheetData><row r=\"1\">"
                        + "<c r=\"A1\"><f>1+2</f><v>3</v></c><c r=\"B1\" t=\"b\"><f>A1=3</f><v>1</v></c>"
                        + "</row></sheetData></worksheet>");
        TabletPreviewContent content = TabletOfficePreviewReader.read(file, "xlsx", () -> true);
        assertNotNull(content);
        // Index 1 is the first data row after the column-letter header.
        assertEquals(Arrays.asList("1", "3", "TRUE"), content.blocks.get(0).rows.get(1));
    }

    @Test
    public void presentationShowsFirstSlideTitleAsHeading() throws IOException {
        // The slide is reached through sldIdLst's r:id rId7, looked up in the presentation's own
        // relationships.
        File file = zip("c.pptx",
                "_rels/.rels", rootRels("ppt/presentation.xml"),
                "ppt/presentation.xml", "<p:presentation " + P + "><p:sldIdLst><p:sldId id=\"256\" r:id=\"rId7\"/>"
                        + "</p:sldIdLst></p:presentation>",
                "ppt/_rels/presentation.xml.rels", "<Relationships xmlns=\"" + RELS_NS + "\">"
                        + "<Relationship Id=\"rId7\" Type=\"" + REL_TYPE + "slide\" Target=\"slides/slide1.xml\"/>"
                        + "</Relationships>",
                "ppt/slides/slide1.xml", "<p:sld " + P + "><p:cSld><p:spTree>"
                        + "<p:sp><p:nvSpPr><p:nvPr><p:ph type=\"title\"/></p:nvPr></p:nvSpPr>"
                        + "<p:txBody><a:p><a:r><a:t>Slide title</a:t></a:r></a:p></p:txBody></p:sp>"
                        + "<p:sp><p:txBody><a:p><a:r><a:t>Point</a:t></a:r><a:br/><a:r><a:t>next</a:t></a:r></a:p>"
                        + "</p:txBody></p:sp></p:spTree></p:cSld></p:sld>");
        TabletPreviewContent content = TabletOfficePreviewReader.read(file, "pptx", () -> true);
        assertNotNull(content);
        assertEquals(TabletPreviewContent.Kind.SLIDE, content.kind);
        // The shape whose placeholder type is title becomes the heading block.
        assertEquals("Slide title", content.blocks.get(0).text);
        assertTrue(content.blocks.get(0).heading);
        // An a:br between runs turns into a space in the joined text.
        assertEquals("Point next", content.blocks.get(1).text);
    }

    @Test
    public void paragraphsAfterACutTableStillShow() throws IOException {
        // Writes 21 one-cell rows, one more than the 20 that the preview keeps for a table.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 21; i++) {
            rows.append("<w:tr><w:tc><w:p><w:r><w:t>r").append(i).append("</w:t></w:r></w:p></w:tc></w:tr>");
        }
        File file = zip("long.docx",
                "_rels/.rels", rootRels("word/document.xml"),
                "word/document.xml", "<w:document " + W + "><w:body><w:tbl>" + rows + "</w:tbl>"
                        + "<w:p><w:r><w:t>after</w:t></w:r></w:p><w:p><w:r><w:t>more</w:t></w:r></w:p>"
                        + "</w:body></w:document>");
        TabletPreviewContent content = TabletOfficePreviewReader.read(file, "docx", () -> true);
        assertNotNull(content);
        assertEquals(3, content.blocks.size());
        // The table is cut to 20 rows, yet the paragraphs after it are still read, and truncated
        // records the cut.
        assertEquals(20, content.blocks.get(0).rows.size());
        assertEquals("after", content.blocks.get(1).text);
        assertEquals("more", content.blocks.get(2).text);
        assertTrue(content.truncated);
    }

    @Test
    public void unknownExtensionGivesNull() throws IOException {
        // The reader doesn't handle the txt extension and returns null for it.
        assertNull(TabletOfficePreviewReader.read(folder.newFile("x.txt"), "txt", () -> true));
    }

    @Test
    public void relationshipTargetsResolveAgainstThePartDirectory() {
        // A relative target is joined to the directory of the part that holds the relationship.
        assertEquals("xl/worksheets/sheet1.xml", OoxmlRelationships.resolveTarget("xl/", "worksheets/sheet1.xml"));
        // The .. steps up one level, from xl/worksheets/ to xl/, before media/a.png is added.
        assertEquals("xl/media/a.png", OoxmlRelationships.resolveTarget("xl/worksheets/", "../media/a.png"));
        // A leading slash makes the target package-absolute, so the base directory is ignored.
        assertEquals("ppt/slides/s.xml", OoxmlRelationships.resolveTarget("xl/", "/ppt/slides/s.xml"));
        // Stepping above the package root gives null instead of a path.
        assertNull(OoxmlRelationships.resolveTarget("", "../x.xml"));
    }
}

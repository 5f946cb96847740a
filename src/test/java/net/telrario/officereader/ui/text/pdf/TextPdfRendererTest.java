/*
 * Writes numbered lines to a text file, renders it with TextPdfRenderer.write onto A4 pages, and
 * reads the resulting PDF back with PDFBox to check page count and page text. The write helper
 * passes on the page filter, which receives a 0-based page index. It stores the renderer's
 * returned page count in pages[0], so a test can compare that count with the pages actually in the
 * PDF.
 */
package net.telrario.officereader.ui.text.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Text laid out as PDF pages: batches of 16 pages are joined into one PDF, and the page filter picks pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPdfRendererTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Line i reads "Row i", one per line, so a page's text shows which lines it holds.
     */
    private File lines(int count) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= count; i++) text.append("Row ").append(i).append('\n');
        File file = folder.newFile();
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * The renderer's return value is the number of pages laid out; the second test shows it can
     * exceed the pages written when the filter drops some.
     */
    private static byte[] write(File file, java.util.function.IntPredicate filter, int[] pages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pages[0] = TextPdfRenderer.write(file, "UTF-8", TextPdfRenderer.PageSpec.a4(), filter, out,
                file.getParentFile(), null, null);
        return out.toByteArray();
    }

    @Test
    public void moreThanSixteenPagesAreJoinedFromBatchesInOrder() throws Exception {
        int[] pages = new int[1];
        byte[] pdf = write(lines(1500), page -> true, pages);
        // More than 16 pages means at least two batches, so the join between them is exercised.
        assertTrue(pages[0] > 16);
        try (PDDocument document = PDDocument.load(pdf)) {
            assertEquals(pages[0], document.getNumberOfPages());
            PDFTextStripper stripper = new PDFTextStripper();
            // Pages 17 to the end all come from a later batch than the first 16.
            stripper.setStartPage(17);
            stripper.setEndPage(pages[0]);
            String tail = stripper.getText(document);
            assertTrue(tail.contains("Row 1500"));
            assertTrue(tail.indexOf("Row 1000") < tail.indexOf("Row 1500"));
            stripper.setStartPage(1);
            stripper.setEndPage(1);
            // The newline in "Row 1\n" keeps "Row 10" or "Row 100" from matching, so the first
            // page must start with the very first line.
            assertTrue(stripper.getText(document).startsWith("Row 1\n"));
        }
    }

    @Test
    public void theFilterKeepsOnlyItsPagesAndAnEmptyChoiceIsRefused() throws Exception {
        File file = lines(200);
        int[] pages = new int[1];
        // Pages are counted from 0: the second page only.
        try (PDDocument document = PDDocument.load(write(file, page -> page == 1, pages))) {
            // With more than two pages, index 1 is a middle page, neither the first nor the last.
            assertTrue(pages[0] > 2);
            assertEquals(1, document.getNumberOfPages());
            String text = new PDFTextStripper().getText(document);
            // Neither the first line nor the last line may appear on the one kept page.
            assertTrue(text, !text.contains("Row 1\n") && !text.contains("Row 200"));
        }
        try {
            // A filter that keeps no page must throw rather than write an empty PDF.
            write(file, page -> false, pages);
            fail("no page selected");
        } catch (IllegalStateException expected) {
            assertEquals("No pages selected", expected.getMessage());
        }
        // An empty file still gives one blank page.
        try (PDDocument document = PDDocument.load(write(folder.newFile(), page -> true, pages))) {
            // For an empty file the returned count is 1, so the blank page counts as laid out.
            assertEquals(1, pages[0]);
            assertEquals(1, document.getNumberOfPages());
        }
    }
}

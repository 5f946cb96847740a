/*
 * Tests ExcelEditorCodec, which works on an xlsx held as a map from zip entry name to bytes.
 * Workbooks are built with Apache POI, written to memory and unzipped into that map. apply takes a
 * JSON array of edits, each with an id such as s0:A1 plus text or style fields. It returns the
 * parts to write, or throws IOException to refuse the whole batch. buildWorkbookJson turns the
 * same map into per-sheet blocks.
 */
package net.telrario.officereader.services.officeedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the Excel editor's save rests on: which cells take edits, formula caches, cell references. */
public class ExcelEditorCodecTest {
    /** Sales: A1 "Apples", B1 3, C1 =B1*2 (cached 6), A3:B3 merged. */
    private static Map<String, byte[]> parts() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            XSSFSheet sheet = book.createSheet("Sales");
            Row row = sheet.createRow(0);
            row.createCell(0).setCellValue("Apples");
            row.createCell(1).setCellValue(3);
            row.createCell(2).setCellFormula("B1*2");
            sheet.createRow(2).createCell(0).setCellValue("Merged");
            sheet.addMergedRegion(new CellRangeAddress(2, 2, 0, 1));
            // evaluateAll stores C1's cached result, 6, which the text-edit test later expects to
            // be dropped.
            book.getCreationHelper().createFormulaEvaluator().evaluateAll();
            book.write(bytes);
        }
        return unzip(bytes);
    }

    private static Map<String, byte[]> unzip(ByteArrayOutputStream bytes) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // Each entry's bytes are read right after getNextEntry positions the stream on it.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) parts.put(entry.getName(), zip.readAllBytes());
        }
        return parts;
    }

    private static JSONArray edit(String id, String text) throws Exception {
        return new JSONArray().put(new JSONObject().put("id", id).put("text", text));
    }

    /**
     * Passes only if apply throws IOException; the AssertionError from fail is not an IOException,
     * so it is not swallowed here.
     */
    private static void refused(Map<String, byte[]> parts, JSONArray edits) {
        try {
            ExcelEditorCodec.apply(parts, edits);
            fail("accepted " + edits);
        } catch (IOException expected) {
        }
    }

    @Test
    public void mergedInnerCellsFormulasAndUnknownSheetsRefuseEdits() throws Exception {
        Map<String, byte[]> parts = parts();
        // B3 lies inside the A3:B3 merge but is not its top-left cell.
        refused(parts, edit("s0:B3", "x"));
        // C1 holds a formula.
        refused(parts, edit("s0:C1", "=B1*3"));
        // Sheets are named by index, as in s0, not by their title.
        refused(parts, edit("Sales:A1", "x"));
        // Two edits to the same cell in one batch are refused.
        refused(parts, edit("s0:A1", "x").put(new JSONObject().put("id", "s0:A1").put("text", "y")));
        // A3, the top-left cell of the merge, accepts text, and the edited sheet part comes back
        // in the result.
        assertTrue(ExcelEditorCodec.apply(parts, edit("s0:A3", "Anchor")).containsKey("xl/worksheets/sheet1.xml"));
    }

    @Test
    public void textEditDropsStaleFormulaCachesAndAsksForRecalculation() throws Exception {
        // B1 goes from 3 to 5, and C1 = B1*2 depends on it.
        Map<String, byte[]> updated = ExcelEditorCodec.apply(parts(), edit("s0:B1", "5"));
        String sheet = new String(updated.get("xl/worksheets/sheet1.xml"), StandardCharsets.UTF_8);
        String workbook = new String(updated.get("xl/workbook.xml"), StandardCharsets.UTF_8);
        // The new value is written and the formula text is kept, but C1's old cached 6.0 is gone
        // and the workbook is flagged for a full recalculation on load.
        assertTrue(sheet, sheet.contains(">5<") && sheet.contains("B1*2"));
        assertFalse(sheet, sheet.contains(">6.0<"));
        assertTrue(workbook, workbook.contains("fullCalcOnLoad=\"1\""));
        // a style-only edit keeps every cached value
        Map<String, byte[]> styled = ExcelEditorCodec.apply(parts(), new JSONArray().put(new JSONObject().put("id", "s0:A1").put("bold", true)));
        // With no text changed no recalculation is needed, so workbook.xml is not among the
        // returned parts.
        assertFalse(styled.containsKey("xl/workbook.xml"));
    }

    @Test
    public void cellReferencesMapToRowAndColumnAndBadOnesAreRefused() throws Exception {
        // Results are zero-based {row, column}: C5 gives row 4, column 2. AA10 gives column 26
        // because A to Z take 0 to 25.
        assertArrayEquals(new int[]{4, 2}, ExcelEditorCodec.parseCellRef("C5"));
        assertArrayEquals(new int[]{9, 26}, ExcelEditorCodec.parseCellRef("AA10"));
        assertEquals("AA10", ExcelEditorCodec.toCellAddress(9, 26));
        // Column 16383 is XFD, the last one; ZZZ lies past it, and row 1048577 is one past the
        // last row.
        assertEquals("XFD1", ExcelEditorCodec.toCellAddress(0, 16383));
        // Also refused are lowercase letters, row 0, digits before letters, and the empty string.
        for (String bad : new String[]{"ZZZ1", "A0", "a1", "1A", "A1048577", ""}) {
            try {
                ExcelEditorCodec.parseCellRef(bad);
                fail(bad);
            } catch (IOException expected) {
            }
        }
    }

    /** A "cell value between 2 and 4" rule styles the cells whose values lie in it, both limits included. */
    @Test
    public void conditionalFormatBetweenStylesOnlyTheCellsInsideItsLimits() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            XSSFSheet sheet = book.createSheet("Marks");
            // One value each below, on, on and above the limits 2 and 4.
            double[] values = {1, 2, 4, 5};
            for (int i = 0; i < values.length; i++) sheet.createRow(i).createCell(0).setCellValue(values[i]);
            org.apache.poi.ss.usermodel.ConditionalFormattingRule rule = sheet.getSheetConditionalFormatting()
                    .createConditionalFormattingRule(org.apache.poi.ss.usermodel.ComparisonOperator.BETWEEN, "2", "4");
            rule.createPatternFormatting().setFillForegroundColor(org.apache.poi.ss.usermodel.IndexedColors.YELLOW.index);
            rule.getPatternFormatting().setFillPattern(org.apache.poi.ss.usermodel.PatternFormatting.SOLID_FOREGROUND);
            sheet.getSheetConditionalFormatting().addConditionalFormatting(new CellRangeAddress[]{CellRangeAddress.valueOf("A1:A4")}, rule);
            book.write(bytes);
        }
        JSONArray blocks = ExcelEditorCodec.buildWorkbookJson(unzip(bytes), true, null, false, null)
                .getJSONArray("sheets").getJSONObject(0).getJSONArray("blocks");
        StringBuilder styled = new StringBuilder();
        for (int i = 0; i < blocks.length(); i++) {
            // Collects the row of each block that carries a conditionalStyle.
            if (blocks.getJSONObject(i).has("conditionalStyle")) styled.append(blocks.getJSONObject(i).getInt("row")).append(' ');
        }
        // Rows are zero-based: row 1 holds 2 and row 2 holds 4, both on the limits, while 1 and 5
        // in rows 0 and 3 stay unstyled.
        assertEquals("1 2 ", styled.toString());
    }
}

/*
 * Checks that SimpleXlsxFormulaEvaluator reads a sheet-qualified reference from the sheet it names
 * and gives null when no such sheet exists, both in plain arithmetic and inside SUM. The workbook
 * has one sheet, Data, with 5.0 in the cell at row 0, column 0.
 */
package net.telrario.office.fc.xls.Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.telrario.office.ss.model.baseModel.Cell;
import net.telrario.office.ss.model.baseModel.Row;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.model.baseModel.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The small formula evaluator: references are read from the sheet they name. */
@RunWith(RobolectricTestRunner.class)
public class SimpleXlsxFormulaEvaluatorTest {
    @Test
    public void referenceToAMissingSheetGivesNoValue() {
        Workbook workbook = new Workbook(true);
        Sheet sheet = new Sheet(workbook, "Data");
        workbook.addSheet(sheet);
        Row row = new Row(0);
        Cell cell = new Cell(sheet, 0, 0);
        cell.setCellType((short) 0);
        cell.setCellValue(5.0);
        // The cell goes into its row and the row into the sheet, because references are looked up
        // through the sheet's rows.
        row.addCell(cell);
        sheet.addRow(row);

        // Data!A1 is 5, so the formula gives 6.
        assertEquals(6.0, SimpleXlsxFormulaEvaluator.evaluateFormula(sheet, null, "=Data!A1+1"), 0.0);
        // No sheet is named Other, so the result is null; a lookup in the current sheet, Data,
        // would have given 6 instead.
        assertNull(SimpleXlsxFormulaEvaluator.evaluateFormula(sheet, null, "=Other!A1+1"));
        // A range on a missing sheet inside SUM also gives null rather than 0.
        assertNull(SimpleXlsxFormulaEvaluator.evaluateFormula(sheet, null, "=SUM(Other!A1:A2)"));
    }
}

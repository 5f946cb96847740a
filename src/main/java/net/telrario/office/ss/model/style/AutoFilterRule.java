/*
 * Keeps the per-column value choices for one auto-filter range whose first row is the header, and
 * hides the data rows that fail them. getValues collects the distinct formatted cell texts of a
 * column. prepareSelection works out the new choice map and a hidden flag for each data row; it
 * reads the shared map only briefly under the lock and can be cancelled. applyPrepared then writes
 * those flags and swaps the map under the lock, so the two must be called in that order with the
 * same result; setSelectedValues does both.
 */
package net.telrario.office.ss.model.style;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.ss.model.baseModel.Cell;
import net.telrario.office.ss.model.baseModel.Row;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.util.ModelUtil;

public final class AutoFilterRule {

    private final CellRangeAddress range;

    /**
     * Column index to the set of texts allowed in that column; a column with no entry is not
     * filtered. Guarded by this: initializeFromVisibleRows adds entries, and applyPrepared
     * replaces the whole map.
     */
    private Map<Integer, Set<String>> selectedValues = new LinkedHashMap<>();

    public AutoFilterRule(CellRangeAddress range) {
        this.range = range;
    }

    public CellRangeAddress getRange() {
        return range;
    }

    /**
     * Returns a copy, so callers cannot change the stored choice; null means the column is not
     * filtered.
     */
    public synchronized Set<String> getSelectedValues(int columnIndex) {
        Set<String> values = selectedValues.get(columnIndex);
        return values == null ? null : new LinkedHashSet<>(values);
    }

    public Set<String> getValues(Sheet sheet, int columnIndex) {
        return getValues(sheet, columnIndex, AutoFilterRule::neverCancel);
    }

    /**
     * Cancellation is checked once per stored row, by thread interrupt or by the supplier, and
     * throws CancellationException. A column outside the range, or a null sheet or range, yields
     * an empty set.
     */
    public Set<String> getValues(Sheet sheet,
                                 int columnIndex,
                                 BooleanSupplier cancelled) {
        if (sheet == null || range == null
                || columnIndex < range.getFirstColumn()
                || columnIndex > range.getLastColumn()) {
            return Collections.emptySet();
        }

        Set<String> values = new LinkedHashSet<>();

        long rowCount = 0;

        for (Row row : sheet.getRows()) {
            checkCancelled(cancelled);

            int rowIndex = row.getRowNumber();

            // The header row (firstRow) and rows below the range are skipped, so only data rows
            // firstRow+1..lastRow count.
            if (rowIndex <= range.getFirstRow()
                    || rowIndex > range.getLastRow()) {
                continue;
            }

            // The number of data rows actually stored, compared below against lastRow - firstRow
            // in long arithmetic. For rows 0..10 there are 10 data rows; if only 7 are stored,
            // blank is added as a value.
            rowCount++;
            values.add(valueAt(sheet, rowIndex, columnIndex));
        }

        // Rows missing from the sheet count as blank values
        if (rowCount < (long) range.getLastRow() - range.getFirstRow()) {
            values.add("");
        }

        return values;
    }

    /**
     * Builds a column's choice from the rows that are currently shown. Absent, manually hidden and
     * filter-hidden rows add nothing. It stores an entry only when some value is not shown, and it
     * never removes an entry that already exists.
     */
    public void initializeFromVisibleRows(Sheet sheet, int columnIndex) {
        if (sheet == null || range == null
                || columnIndex < range.getFirstColumn()
                || columnIndex > range.getLastColumn()) {
            return;
        }

        Set<String> all = getValues(sheet, columnIndex);
        Set<String> visible = new LinkedHashSet<>();

        for (int row = range.getFirstRow() + 1;
             row <= range.getLastRow(); row++) {
            Row rowValue = sheet.getRow(row);

            if (rowValue != null
                    && !rowValue.isManuallyHidden()
                    && !rowValue.isFilterHidden()) {
                visible.add(valueAt(sheet, row, columnIndex));
            }
        }

        if (!visible.containsAll(all)) {
            synchronized (this) {
                selectedValues.put(columnIndex, visible);
            }
        }
    }

    public boolean isHeaderCell(int row, int column) {
        return range != null
                && row == range.getFirstRow()
                && column >= range.getFirstColumn()
                && column <= range.getLastColumn();
    }

    /**
     * Computes only and changes nothing, so a thrown CancellationException leaves the rule and the
     * sheet as they were. Any entries added to the map after the copy is taken are lost when
     * applyPrepared replaces it.
     */
    public PreparedSelection prepareSelection(Sheet sheet,
                                              int columnIndex,
                                              Set<String> selected,
                                              BooleanSupplier cancelled) {
        Map<Integer, Set<String>> next;
        synchronized (this) {
            next = new LinkedHashMap<>(selectedValues);
        }

        Set<String> allValues = getValues(sheet, columnIndex, cancelled);
        // Choosing null, or every value present, clears the column's filter. For values {A, B,
        // ""}, choosing {A, B} stores the filter, while choosing {A, B, ""} removes it.
        if (selected == null
                || selected.containsAll(allValues)) {
            next.remove(columnIndex);
        } else {
            next.put(columnIndex, new LinkedHashSet<>(selected));
        }

        ArrayList<Row> rows = new ArrayList<>();
        BitSet hidden = new BitSet();

        if (sheet != null && range != null) {
            for (Row row : sheet.getRows()) {
                checkCancelled(cancelled);

                int rowIndex = row.getRowNumber();

                if (rowIndex <= range.getFirstRow()
                        || rowIndex > range.getLastRow()) {
                    continue;
                }

                for (Map.Entry<Integer, Set<String>> entry : next.entrySet()) {
                    String value = valueAt(sheet, rowIndex, entry.getKey());

                    if (!entry.getValue().contains(value)) {
                        // A row is hidden if any filtered column's value is missing from that
                        // column's set. The bit index is the row's position in rows, which is the
                        // pairing applyPrepared relies on.
                        hidden.set(rows.size());
                        break;
                    }
                }

                rows.add(row);
            }
        }

        checkCancelled(cancelled);

        return new PreparedSelection(sheet, next, rows, hidden);
    }

    /**
     * Rows outside the range were never collected, so their filter-hidden flag is left unchanged.
     */
    public synchronized void applyPrepared(PreparedSelection prepared) {
        for (int index = 0; index < prepared.rows.size(); index++) {
            prepared.rows.get(index)
                    .setFilterHidden(prepared.hidden.get(index));
        }

        selectedValues = prepared.selected;

        if (prepared.sheet != null) {
            prepared.sheet.refreshRowVisibility();
        }
    }

    public void setSelectedValues(Sheet sheet,
                                  int columnIndex,
                                  Set<String> selected) {
        applyPrepared(prepareSelection(sheet, columnIndex, selected,
                AutoFilterRule::alwaysContinue));
    }

    /**
     * Both suppliers return false, so only a thread interrupt can cancel the calls that use them.
     */
    public static boolean alwaysContinue() {
        return notCancelledForSelection();
    }

    public static boolean neverCancel() {
        return notCancelledForValues();
    }

    private static void checkCancelled(BooleanSupplier cancelled) {
        if (Thread.currentThread().isInterrupted()
                || cancelled.getAsBoolean()) {
            throw new CancellationException();
        }
    }

    /**
     * Absent rows, absent cells and null formatted text all read as "", so they match the blank
     * value.
     */
    private String valueAt(Sheet sheet, int rowIndex, int columnIndex) {
        Row row = sheet.getRow(rowIndex);
        Cell cell = row == null ? null : row.getCellIfExists(columnIndex);

        if (cell == null) {
            return "";
        }

        String value = ModelUtil.instance()
                .getFormatContents(sheet, cell);

        return value == null ? "" : value;
    }

    /**
     * The result of prepareSelection, used by applyPrepared; hidden bit i belongs to rows.get(i).
     */
    public static final class PreparedSelection {

        final Sheet sheet;

        final Map<Integer, Set<String>> selected;

        final List<Row> rows;

        final BitSet hidden;

        public PreparedSelection(Sheet sheet,
                                 Map<Integer, Set<String>> selected,
                                 List<Row> rows,
                                 BitSet hidden) {
            this.sheet = sheet;
            this.selected = selected;
            this.rows = rows;
            this.hidden = hidden;
        }
    }

    private static boolean notCancelledForValues() {
        return false;
    }

    private static boolean notCancelledForSelection() {
        return false;
    }

}

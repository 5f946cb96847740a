/*
 * Builds row outline groups from the rows of a sheet that carry an outline level, and derives each
 * row's outline-hidden flag from the collapsed groups. For each level L from 1 to 7, the
 * constructor sorts those rows and turns every run of consecutive row numbers at level L or deeper
 * into a group. Each group reads its collapsed state from the summary row beside the run, and a
 * group in oldGroups with the same span and level overrides that state. applyVisibility then hides
 * every row inside a collapsed group, and it can run again after groups change their collapsed
 * state.
 */
package net.telrario.office.ss.model.baseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RowOutlineIndex {
    final List<RowOutlineGroup> groups;
    /**
     * Holds only outline rows, sorted by row number; the merge walks in the visibility passes
     * depend on that order.
     */
    private final Row[] rows;

    public RowOutlineIndex(Sheet sheet, Collection<Row> includeRows, boolean summaryBelow,
            List<RowOutlineGroup> oldGroups) {
        int outlineRows = 0;
        for (Row row : includeRows) {
            // Rows outside any outline cannot lie inside a group, so a stale outline-hidden flag
            // is cleared here.
            if (row.getOutlineLevel() > 0) outlineRows++; else if (row.isOutlineHidden()) row.setOutlineHidden(false);
        }
        if (outlineRows == 0) {
            rows = new Row[0];
            groups = Collections.emptyList();
            return;
        }
        rows = new Row[outlineRows];
        int index = 0;
        for (Row row : includeRows) if (row.getOutlineLevel() > 0) rows[index++] = row;
        Arrays.sort(rows, Comparator.comparingInt(Row::getRowNumber));

        // Stores the collapsed state of the previous groups, keyed by span and level, so a rebuild
        // keeps states that were toggled.
        Map<String, Boolean> previous = new HashMap<String, Boolean>();
        for (RowOutlineGroup old : oldGroups) previous.put(key(old), old.isCollapsed());
        List<RowOutlineGroup> result = new ArrayList<RowOutlineGroup>();
        List<RowOutlineGroup> collapsedGroups = new ArrayList<RowOutlineGroup>();
        // Exclusive row limit used to clamp summary rows; it is 1048576 when the sheet has no
        // workbook.
        int lastRow = sheet.getWorkbook() == null ? 1048576 : sheet.getWorkbook().getMaxRow();
        for (int level = 1; level <= 7; level++) {
            int first = -1;
            int last = -1;
            // One extra pass with a null row closes the last open run.
            for (int rowIndex = 0; rowIndex <= rows.length; rowIndex++) {
                Row row = rowIndex == rows.length ? null : rows[rowIndex];
                boolean atLevelOrDeeper = row != null && row.getOutlineLevel() >= level;
                int rowNumber = row == null ? -1 : row.getRowNumber();
                // A run ends at a row below this level or at a gap in row numbers; e.g. level-1
                // rows 2, 3, 4 and 6 give groups [2,4] and [6,6].
                if (first >= 0 && (!atLevelOrDeeper || rowNumber != last + 1)) {
                    // The summary row sits just below or just above the run, clamped into [0,
                    // lastRow - 1] at the sheet edges.
                    int summaryRow = summaryBelow ? last + 1 : first - 1;
                    if (summaryRow < 0 || summaryRow >= lastRow) {
                        summaryRow = Math.max(0, Math.min(lastRow - 1, summaryRow));
                    }
                    Row summary = sheet.getRow(summaryRow);
                    // A group counts as collapsed from the sheet only when its summary row is
                    // marked collapsed and sits exactly one level higher.
                    boolean collapsed = summary != null && summary.isOutlineCollapsed()
                            && summary.getOutlineLevel() == level - 1;
                    RowOutlineGroup group = new RowOutlineGroup(
                            first, last, summaryRow, level, collapsed);
                    // Recorded before the retained state is applied, so only groups collapsed from
                    // the sheet reach applySourceClassification.
                    if (collapsed) collapsedGroups.add(group);
                    Boolean retained = previous.get(key(group));
                    if (retained != null) group.setCollapsed(retained);
                    result.add(group);
                    first = -1;
                }
                if (atLevelOrDeeper) {
                    if (first < 0) first = rowNumber;
                    last = rowNumber;
                }
            }
        }
        applySourceClassification(collapsedGroups);
        result.sort(Comparator.comparingInt(RowOutlineGroup::getFirstRow)
                .thenComparingInt(RowOutlineGroup::getLastRow));
        groups = Collections.unmodifiableList(result);
        applyVisibility();
    }

    /**
     * Clears the source-hidden flag on rows inside groups that are still collapsed, so those rows
     * are hidden through the outline flag set by applyVisibility instead.
     */
    private void applySourceClassification(List<RowOutlineGroup> collapsed) {
        List<int[]> intervals = collapsedIntervals(collapsed);
        int interval = 0;
        for (Row row : rows) {
            int number = row.getRowNumber();
            while (interval < intervals.size() && intervals.get(interval)[1] < number) interval++;
            if (interval < intervals.size()
                    && intervals.get(interval)[0] <= number
                    && row.isSourceHidden()) {
                row.setSourceHidden(false);
            }
        }
    }

    public static int startRowOf(int[] interval) {
        return interval[0];
    }

    /**
     * Returns sorted intervals of collapsed groups, merged when they overlap or touch, so [3,5]
     * and [6,9] become [3,9]; merging mutates the fresh arrays built here.
     */
    private static List<int[]> collapsedIntervals(List<RowOutlineGroup> groups) {
        List<int[]> intervals = new ArrayList<int[]>();
        for (RowOutlineGroup group : groups) if (group.isCollapsed()) {
            intervals.add(new int[] { group.getFirstRow(), group.getLastRow() });
        }
        intervals.sort(Comparator.comparingInt(RowOutlineIndex::startRowOf));
        if (intervals.size() < 2) return intervals;
        List<int[]> merged = new ArrayList<int[]>();
        int[] current = intervals.get(0);
        for (int i = 1; i < intervals.size(); i++) {
            int[] next = intervals.get(i);
            if (next[0] <= current[1] + 1) current[1] = Math.max(current[1], next[1]);
            else { merged.add(current); current = next; }
        }
        merged.add(current);
        return merged;
    }

    /**
     * Identifies a group across rebuilds by its first row, last row and level.
     */
    private static String key(RowOutlineGroup group) {
        return group.getFirstRow() + ":" + group.getLastRow() + ":" + group.getLevel();
    }

    public void applyVisibility() {
        List<int[]> intervals = collapsedIntervals(groups);
        int interval = 0;
        for (Row row : rows) {
            int number = row.getRowNumber();
            while (interval < intervals.size() && intervals.get(interval)[1] < number) interval++;
            boolean hidden = interval < intervals.size() && intervals.get(interval)[0] <= number;
            row.setOutlineHidden(hidden);
        }
    }
}

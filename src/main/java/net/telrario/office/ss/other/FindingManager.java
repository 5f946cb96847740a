/*
 * Searches one sheet for cells whose displayed text contains a keyword, ignoring case, and then
 * steps through the hits. The static collectCells scans every row and cell and can be cancelled.
 * It folds all hits inside one merged region into a single anchor cell, sorts by row then column,
 * drops duplicates and returns an immutable SearchResult or null. applySearchResult installs that
 * snapshot into the instance state. After that, findForward, findBackward and setCurrentCell move
 * a cursor over it. reset clears everything and leaves the cursor at -1.
 */
package net.telrario.office.ss.other;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.ss.model.baseModel.Cell;
import net.telrario.office.ss.model.baseModel.Row;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.util.ModelUtil;
import net.telrario.office.util.StringFindUtils;

public class FindingManager {

    /**
     * Sorts cells by RESULT_ORDER but lets a long sort be abandoned. List.sort offers no
     * cancellation hook, so the comparator throws SearchCancelledException, which collectCells
     * catches and turns into a null result. The counter is per instance, so each sort gets a fresh
     * comparator.
     */
    private static final class CancellableResultOrder implements Comparator<Cell> {

        private final BooleanSupplier cancellationSignal;
        private int comparisons;

        public CancellableResultOrder(BooleanSupplier cancellationSignal) {
            this.cancellationSignal = cancellationSignal;
        }

        @Override
        public int compare(Cell left, Cell right) {
            // With the 1023 mask the first poll happens on the 1024th call, so sorts needing fewer
            // comparisons are never polled here; collectCells checks again right after the sort.
            comparisons++;
            // poll the cancellation signal only every 1024 comparisons
            if ((comparisons & 1023) == 0 && isCancelled(cancellationSignal)) {
                throw new SearchCancelledException();
            }
            return RESULT_ORDER.compare(left, right);
        }
    }

    private static final class SearchCancelledException extends RuntimeException {

        public SearchCancelledException() {
            // Turning off suppression and the writable stack trace makes this cheap to throw; it
            // only carries control out of the sort.
            super(null, null, false, false);
        }
    }

    /**
     * Immutable snapshot from one collectCells run: the searched sheet, the trimmed keyword and
     * the sorted, deduplicated hits. Only collectCells can build it, and applySearchResult shares
     * the read-only list view.
     */
    public static final class SearchResult {

        private final Sheet sheet;
        private final String value;
        private final List<Cell> cells;

        private SearchResult(Sheet sheet, String value, List<Cell> cells) {
            this.sheet = sheet;
            this.value = value;
            this.cells = Collections.unmodifiableList(cells);
        }

        public boolean isForSheet(Sheet targetSheet) {
            // Identity comparison: a result counts only for the very same Sheet object.
            return sheet == targetSheet;
        }
    }

    /**
     * Row-major order: row 2 column 5 sorts before row 3 column 0. Used for sorting, for picking
     * the top-left cell among merged hits and for spotting duplicates.
     */
    private static final Comparator<Cell> RESULT_ORDER = Comparator
            .comparingInt(Cell::getRowNumber)
            .thenComparingInt(Cell::getColNumber);

    /**
     * Returns null when the sheet or value is null, when the trimmed keyword or its prepared query
     * is empty, or when the signal or thread interruption fires at any checkpoint. A search with
     * no hits returns a SearchResult with an empty list, not null. Hits are mapped to their merge
     * anchor where one exists, so a result may name a cell that did not itself match.
     */
    public static SearchResult collectCells(Sheet sheet, String value,
            BooleanSupplier cancellationSignal) {
        if (value == null || sheet == null) {
            return null;
        }

        // Leading and trailing blanks are dropped, so a keyword of only spaces ends the search
        // with null; SearchResult keeps the trimmed text.
        String keyword = value.trim();
        if (keyword.isEmpty() || isCancelled(cancellationSignal)) {
            return null;
        }
        StringFindUtils.PreparedQuery query = StringFindUtils.prepareQuery(keyword);
        if (query.isEmpty()) {
            return null;
        }

        List<Cell> searchResults = new ArrayList<>();
        // Created lazily, so sheets without merged hits never allocate it; getResultKey gives
        // every cell of one region the same entry.
        Map<Long, Cell> mergedResults = null;

        for (Row row : sheet.getRows()) {
            if (isCancelled(cancellationSignal)) {
                return null;
            }
            for (Cell cell : row.cellCollection()) {
                if (isCancelled(cancellationSignal)) {
                    return null;
                }
                if (matches(sheet, cell, query, cancellationSignal)) {
                    Cell resultCell = getCanonicalResultCell(sheet, cell);
                    // Cells that are not merged, and cells whose merge index does not resolve, go
                    // straight into the list; any duplicates are removed after sorting.
                    if (cell.getRangeAddressIndex() < 0
                            || sheet.getMergeRange(cell.getRangeAddressIndex()) == null) {
                        searchResults.add(resultCell);
                    } else {
                        // keep a single result per merged region
                        if (mergedResults == null) {
                            mergedResults = new HashMap<>();
                        }
                        long key = getResultKey(sheet, cell);
                        Cell current = mergedResults.get(key);
                        // Keeps the smallest in RESULT_ORDER. When the anchor cell does not exist,
                        // getCanonicalResultCell returns the matching cell itself, and this keeps
                        // the top-left of those.
                        if (current == null || RESULT_ORDER.compare(resultCell, current) < 0) {
                            mergedResults.put(key, resultCell);
                        }
                    }
                }
            }
        }

        if (isCancelled(cancellationSignal)) {
            return null;
        }
        if (mergedResults != null) {
            // Map values arrive in hash order, which is why the sort must follow.
            searchResults.addAll(mergedResults.values());
        }
        try {
            searchResults.sort(new CancellableResultOrder(cancellationSignal));
        } catch (SearchCancelledException exception) {
            return null;
        }
        if (isCancelled(cancellationSignal)) {
            return null;
        }
        // drop consecutive results at the same position, compacting in place
        int write = 0;
        // Sorting makes equal positions adjacent: (1,1),(1,1),(2,0) compacts to (1,1),(2,0) and
        // write ends at 2.
        Cell previous = null;
        int size = searchResults.size();
        for (int read = 0; read < size; read++) {
            // Polls whenever write is a multiple of 1024, including while it is still 0, so a run
            // of leading duplicates is polled on every read.
            if ((write & 1023) == 0 && isCancelled(cancellationSignal)) {
                return null;
            }
            Cell candidate = searchResults.get(read);
            if (previous != null && RESULT_ORDER.compare(previous, candidate) == 0) {
                continue;
            }
            searchResults.set(write++, candidate);
            previous = candidate;
        }
        if (write < searchResults.size()) {
            // Removes the leftover tail in one range operation on the ArrayList.
            searchResults.subList(write, searchResults.size()).clear();
        }
        return new SearchResult(sheet, keyword, searchResults);
    }

    /**
     * Picks the starting hit relative to the sheet's active cell. Forward returns the first hit at
     * or after it, wrapping to 0; backward returns the last hit at or before it, wrapping to the
     * last index. With hits (0,0),(4,2),(9,1) and the active cell at (4,3), forward gives 2 and
     * backward gives 1. Returns -1 when nothing is installed or the list is empty.
     */
    private int findInitialResultIndex(boolean forward) {
        if (sheet == null || results.isEmpty()) {
            return -1;
        }

        int activeRow = sheet.getActiveCellRow();
        int activeColumn = sheet.getActiveCellColumn();
        if (forward) {
            for (int i = 0; i < results.size(); i++) {
                if (isAtOrAfter(results.get(i), activeRow, activeColumn)) {
                    return i;
                }
            }
            return 0;
        }

        for (int i = results.size() - 1; i >= 0; i--) {
            if (isAtOrBefore(results.get(i), activeRow, activeColumn)) {
                return i;
            }
        }
        return results.size() - 1;
    }

    /**
     * Maps a cell inside a merged region to the region's top-left cell, so all hits in one region
     * report the same cell. Falls back to the given cell when it is not merged, its range does not
     * resolve, or the anchor row or cell does not exist.
     */
    private static Cell getCanonicalResultCell(Sheet sheet, Cell cell) {
        int mergeIndex = cell.getRangeAddressIndex();
        if (mergeIndex < 0) {
            return cell;
        }

        CellRangeAddress mergeRange = sheet.getMergeRange(mergeIndex);
        if (mergeRange == null) {
            return cell;
        }

        Row anchorRow = sheet.getRow(mergeRange.getFirstRow());
        Cell anchorCell = anchorRow == null ? null : anchorRow.getCellIfExists(mergeRange.getFirstColumn());
        return anchorCell == null ? cell : anchorCell;
    }

    // packs the row (high 32 bits) and column (low 32 bits) of the merge anchor
    private static long getResultKey(Sheet sheet, Cell cell) {
        int row = cell.getRowNumber();
        int column = cell.getColNumber();
        int mergeIndex = cell.getRangeAddressIndex();
        if (mergeIndex >= 0) {
            CellRangeAddress mergeRange = sheet.getMergeRange(mergeIndex);
            if (mergeRange != null) {
                row = mergeRange.getFirstRow();
                column = mergeRange.getFirstColumn();
            }
        }
        // Masking the column to its unsigned 32 bits stops a negative value from sign-extending
        // over the row bits; row 3 column 7 gives (3 << 32) | 7.
        return ((long) row << 32) | (column & 0xFFFFFFFFL);
    }

    private boolean isAtOrAfter(Cell cell, int row, int column) {
        return cell.getRowNumber() > row || cell.getRowNumber() == row && cell.getColNumber() >= column;
    }

    private boolean isAtOrBefore(Cell cell, int row, int column) {
        return cell.getRowNumber() < row || cell.getRowNumber() == row && cell.getColNumber() <= column;
    }

    /**
     * Interruption of the calling thread also counts as cancellation; a null signal leaves
     * interruption as the only stop. isInterrupted does not clear the flag.
     */
    private static boolean isCancelled(BooleanSupplier cancellationSignal) {
        return Thread.currentThread().isInterrupted()
                || cancellationSignal != null && cancellationSignal.getAsBoolean();
    }

    private static boolean matches(Sheet sheet, Cell cell, StringFindUtils.PreparedQuery query,
            BooleanSupplier cancellationSignal) {
        // Matches against the text ModelUtil produces for searching, not the raw value. Null or
        // empty text never matches, and the signal is handed on to the comparison too.
        String contents = ModelUtil.instance().getFormatContentsForSearch(sheet, cell);
        return contents != null && !contents.isEmpty() &&
                StringFindUtils.containsCaseInsensitive(contents, query, cancellationSignal);
    }

    /**
     * Navigation state installed by applySearchResult. results is never null and holds an empty
     * list when nothing is installed; currentResultIndex stays -1 until a position is chosen.
     */
    private Sheet sheet;
    private String value;
    private List<Cell> results = Collections.emptyList();
    private int currentResultIndex = -1;

    public boolean applySearchResult(SearchResult searchResult) {
        // Clearing first means a null result leaves the manager empty instead of keeping the old
        // search. The cursor stays -1, so the next find call starts from the active cell.
        reset();
        if (searchResult == null) {
            return false;
        }
        sheet = searchResult.sheet;
        value = searchResult.value;
        results = searchResult.cells;
        return !results.isEmpty();
    }

    public void dispose() {
        reset();
    }

    public Cell findBackward() {
        if (results.isEmpty()) {
            return null;
        }

        // An unset or stale cursor starts from the active cell. Otherwise it steps back with
        // wrap-around: from 0 in a list of 5, (0 - 1 + 5) % 5 gives 4.
        if (currentResultIndex < 0 || currentResultIndex >= results.size()) {
            currentResultIndex = findInitialResultIndex(false);
        } else {
            currentResultIndex = (currentResultIndex - 1 + results.size()) % results.size();
        }
        return getCurrentCell();
    }

    /**
     * Runs a full search, then places the cursor on the first hit at or after the active cell.
     */
    public Cell findCell(Sheet sheet, String value) {
        if (!findCells(sheet, value)) {
            return null;
        }
        currentResultIndex = findInitialResultIndex(true);
        return getCurrentCell();
    }

    public boolean findCells(Sheet sheet, String value) {
        // The lambda always returns false, so only thread interruption can cancel this synchronous
        // search.
        return applySearchResult(collectCells(sheet, value,
                () -> false));
    }

    public Cell findForward() {
        if (results.isEmpty()) {
            return null;
        }

        if (currentResultIndex < 0 || currentResultIndex >= results.size()) {
            currentResultIndex = findInitialResultIndex(true);
        } else {
            // Steps with wrap-around: from index 4 in a list of 5, (4 + 1) % 5 returns to 0.
            currentResultIndex = (currentResultIndex + 1) % results.size();
        }
        return getCurrentCell();
    }

    public Cell getCurrentCell() {
        return getResult(currentResultIndex);
    }

    public int getCurrentResultIndex() {
        return currentResultIndex;
    }

    /**
     * Out-of-range indexes, including the -1 cursor, return null instead of throwing.
     */
    public Cell getResult(int index) {
        if (index < 0 || index >= results.size()) {
            return null;
        }
        return results.get(index);
    }

    public int getResultCount() {
        return results.size();
    }

    public void reset() {
        results = Collections.emptyList();
        sheet = null;
        value = null;
        currentResultIndex = -1;
    }

    /**
     * Moves the cursor to the first hit that is the same object or has the same row and column, so
     * a different cell object at that position also matches. On null or no match the cursor
     * becomes -1 and false is returned.
     */
    public boolean setCurrentCell(Cell cell) {
        if (cell == null) {
            currentResultIndex = -1;
            return false;
        }
        for (int i = 0; i < results.size(); i++) {
            Cell result = results.get(i);
            if (result == cell || result.getRowNumber() == cell.getRowNumber()
                    && result.getColNumber() == cell.getColNumber()) {
                currentResultIndex = i;
                return true;
            }
        }
        currentResultIndex = -1;
        return false;
    }

}

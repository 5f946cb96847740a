/*
 * Collects the print areas and print titles that a workbook declares as sheet-local defined names,
 * checks them, and applies them to the sheet model. Each workbook sheet is first registered
 * through addSheet, in order, because a name's localSheetId is used as an index into that list, so
 * addName must come after all addSheet calls. addName parses each definition into ranges stored on
 * the sheet's Scope, and marks the scope invalid when parsing fails or a repeated definition
 * disagrees. apply then builds SheetPrintSettings for each matching model sheet and clears the
 * state; the checkpoint runnable is invoked periodically inside loops over input-sized data.
 */
package net.telrario.office.fc.xls.Reader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.dom4j.QName;
import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.ss.print.SheetPrintSettings;

/**
 * Collects print areas and print titles from the workbook's defined names and applies them to the
 * sheet model.
 */
final class OoxmlPrintDefinitions {

    /**
     * Largest zero-based column index that column can return; a range from 0 to this value spans
     * every column.
     */
    private static final int LAST_COLUMN = 16383;

    /**
     * Largest zero-based row index that row can return; a range from 0 to this value spans every
     * row.
     */
    private static final int LAST_ROW = 1048575;

    /**
     * The two accepted spreadsheet namespaces; standardPath requires one of them on the element
     * and the same one on every ancestor it checks.
     */
    private static final String STANDARD = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";

    private static final String STRICT = "http://purl.oclc.org/ooxml/spreadsheetml/main";

    /**
     * Counts sheet names without regard to case, so "Data" and "DATA" share one count; any name
     * counted more than once is treated as ambiguous and skipped.
     */
    private final Map<String, Integer> nameCounts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Indexed by a name's localSheetId, so the position must match the workbook's sheet order.
     */
    private final List<Scope> sheets = new ArrayList<>();

    private static String attribute(Element element, String name) {
        return element.attributeValue(QName.get(name));
    }

    /**
     * Parses an absolute cell reference such as {@code $A$1} into its row and column.
     */
    private static int[] cell(String text) {

        // Needs at least a column and a row part, each led by '$'; for "$B$3" the second '$' is at
        // 2, column("$B") gives 1 and row("$3") gives 2, so the result is {2, 1}. The local row
        // first holds that position, then the parsed row.
        if (text.length() < 4 || text.charAt(0) != '$') {
            return null;
        }

        int row = text.indexOf('$', 1);

        if (row < 0) {
            return null;
        }

        int column = column(text.substring(0, row));

        row = row(text.substring(row));

        return row < 0 || column < 0 ? null : new int[] { row, column };

    }

    private static int column(String text) {

        // Accepts '$' followed by one to three letters, case-insensitive.
        if (text.length() < 2 || text.length() > 4 || text.charAt(0) != '$') {
            return -1;
        }

        int column = 0;

        for (int index = 1; index < text.length(); ++index) {

            int value = text.charAt(index);

            if (value >= 'a' && value <= 'z') {
                value -= 32;
            }

            if (value < 'A' || value > 'Z') {
                return -1;
            }

            // Bijective base 26: "$AB" gives 1 * 26 + 2 = 28, returned as index 27; "$ZZZ" reaches
            // 18278 and is rejected below.
            column = column * 26 + value - 64;

        }

        return column <= 16384 ? column - 1 : -1;

    }

    /**
     * True when two or more sheets share this name ignoring case, which makes every definition for
     * it ambiguous.
     */
    private boolean duplicateSheetName(String name) {
        return nameCounts.getOrDefault(name, 0) > 1;
    }

    /**
     * Order-sensitive comparison; two nulls are equal, one null is not.
     */
    private static boolean equal(List<CellRangeAddress> left, List<CellRangeAddress> right) {

        if (left == null || right == null) {
            return left == right;
        }

        if (left.size() != right.size()) {
            return false;
        }

        for (int index = 0; index < left.size(); ++index) {
            if (!same(left.get(index), right.get(index))) {
                return false;
            }
        }

        return true;

    }

    /**
     * A definition flagged as a function, macro procedure, xlm or workbook parameter is not a
     * plain range; a flag counts as unset only when absent, "false" or "0".
     */
    private static boolean isRangeDefinition(Element definition) {

        for (String attribute : new String[] { "function", "vbProcedure", "xlm",
                "workbookParameter" }) {

            String value = attribute(definition, attribute);

            if (value != null && !"false".equals(value) && !"0".equals(value)) {
                return false;
            }

        }

        if (attribute(definition, "functionGroupId") != null) {
            return false;
        }

        for (String attribute : new String[] { "shortcutKey", "customMenu" }) {

            String value = attribute(definition, attribute);

            if (value != null && !value.isEmpty()) {
                return false;
            }

        }

        return true;

    }

    /**
     * Parses an unsigned decimal; null, empty, any non-digit or a value over Integer.MAX_VALUE
     * gives -1. The check keeps value * 10 + digit within range: for "2147483648", at the last
     * digit 214748364 exceeds (2147483647 - 8) / 10 = 214748363.
     */
    private static int ordinal(String text) {

        if (text == null || text.isEmpty()) {
            return -1;
        }

        int value = 0;

        for (int index = 0; index < text.length(); ++index) {

            char character = text.charAt(index);

            if (character < '0' || character > '9'
                    || value > (Integer.MAX_VALUE - (character - '0')) / 10) {
                return -1;
            }

            value = value * 10 + character - '0';

        }

        return value;

    }

    /**
     * Inclusive bounds, so ranges sharing a single cell overlap.
     */
    private static boolean overlaps(CellRangeAddress first, CellRangeAddress second) {

        return first.getFirstRow() <= second.getLastRow()
                && second.getFirstRow() <= first.getLastRow()
                && first.getFirstColumn() <= second.getLastColumn()
                && second.getFirstColumn() <= first.getLastColumn();

    }

    /**
     * Returns null when any part fails, which addName treats as an invalid definition. Exact
     * duplicates are silently dropped; for print areas any other overlap rejects the whole list.
     */
    private static List<CellRangeAddress> parse(String text, String sheetName,
            boolean printArea, Runnable checkpoint) {

        if (text == null) {
            return null;
        }

        List<String> parts = split(text, checkpoint);

        if (parts == null || parts.isEmpty()) {
            return null;
        }

        ArrayList<CellRangeAddress> ranges = new ArrayList<>();

        boolean fullColumn = false;

        boolean fullRow = false;

        for (String part : parts) {

            checkpoint.run();

            String qualified = qualifiedReference(trim(part), sheetName);

            if (qualified == null) {
                return null;
            }

            CellRangeAddress candidate = range(qualified, printArea);

            if (candidate == null) {
                return null;
            }

            int seen = 0;

            boolean duplicate = false;

            for (CellRangeAddress existing : ranges) {

                // Runs the checkpoint at comparisons 0, 128, 256 and so on, keeping the quadratic
                // duplicate scan interruptible.
                if ((seen++ & 127) == 0) {
                    checkpoint.run();
                }

                if (same(existing, candidate)) {

                    duplicate = true;

                    break;

                }

                if (printArea && overlaps(existing, candidate)) {
                    return null;
                }

            }

            if (duplicate) {
                continue;
            }

            // Each print-title range must span either all columns or all rows, and at most one range
            // of each kind is allowed.
            if (!printArea) {

                boolean fullColumnRange = candidate.getFirstColumn() == 0
                        && candidate.getLastColumn() == LAST_COLUMN;

                boolean fullRowRange = candidate.getFirstRow() == 0
                        && candidate.getLastRow() == LAST_ROW;

                // Both flags are true only for a whole-sheet range and both false for a partial
                // one; either case is rejected. For "$1:$2" the range is rows 0 to 1 across all
                // columns, so only fullColumnRange is set.
                if (fullColumnRange == fullRowRange
                        || (fullColumnRange && fullColumn)
                        || (fullRowRange && fullRow)) {
                    return null;
                }

                fullColumn |= fullColumnRange;

                fullRow |= fullRowRange;

            }

            ranges.add(candidate);

        }

        // Keep the range spanning all columns ahead of the other one.
        if (!printArea && ranges.size() == 2 && ranges.get(0).getLastColumn() != LAST_COLUMN) {
            // With two titles one spans all columns and the other all rows, so a first entry that
            // is not full-column must be swapped.
            Collections.swap(ranges, 0, 1);
        }

        return ranges;

    }

    /**
     * Accepts a reference qualified by exactly the given sheet name and returns the trimmed rest of
     * it, or null when the qualifier is missing, different or malformed.
     */
    private static String qualifiedReference(String text, String sheetName) {

        // An empty part, such as one produced by a trailing comma, is rejected.
        if (text.isEmpty()) {
            return null;
        }

        String candidate;

        int range;

        // Quoted name: a doubled quote decodes to one quote, so "'It''s'!$A$1" yields "It's" with
        // index left on the '!'.
        if (text.charAt(0) == '\'') {

            StringBuilder name = new StringBuilder();

            int index = 1;

            boolean terminated = false;

            while (index < text.length()) {

                char character = text.charAt(index++);

                if (character != '\'') {
                    name.append(character);
                } else if (index < text.length() && text.charAt(index) == '\'') {
                    name.append('\'');
                    ++index;
                } else {
                    terminated = true;
                    break;
                }

            }

            // The closing quote must be followed directly by '!'; an unterminated name is
            // rejected.
            if (!terminated || index >= text.length() || text.charAt(index) != '!') {
                return null;
            }

            candidate = name.toString();

            range = index;

        } else {

            range = text.indexOf('!');

            // Rejects a missing '!' and an empty unquoted name.
            if (range <= 0) {
                return null;
            }

            candidate = text.substring(0, range);

            // Unquoted names may only hold letters, digits, '_' and '.'.
            for (int index = 0; index < candidate.length(); ++index) {

                char character = candidate.charAt(index);

                if (!Character.isLetterOrDigit(character) && character != '_'
                        && character != '.') {
                    return null;
                }

            }

        }

        // The match with the sheet name is exact and case-sensitive.
        if (!candidate.equals(sheetName) || candidate.indexOf('[') >= 0
                || candidate.indexOf(']') >= 0 || candidate.indexOf(':') >= 0) {
            return null;
        }

        text = trim(text.substring(range + 1));

        // A second '!' in the remainder is rejected.
        return text.indexOf('!') >= 0 ? null : text;

    }

    private static CellRangeAddress range(String value, boolean printArea) {

        int colon = value.indexOf(':');

        // More than one colon is rejected.
        if (colon >= 0 && value.indexOf(':', colon + 1) >= 0) {
            return null;
        }

        // Without a colon, first and last are the same text, so a single cell becomes a one-cell
        // range.
        String first = trim(colon >= 0 ? value.substring(0, colon) : value);

        String last = trim(colon >= 0 ? value.substring(colon + 1) : value);

        if (printArea) {

            // Print areas try absolute cells first; a reversed pair such as "$C$3:$A$1" is
            // rejected rather than swapped.
            int[] firstCell = cell(first);

            int[] lastCell = cell(last);

            if (firstCell != null && lastCell != null) {

                if (firstCell[0] > lastCell[0] || firstCell[1] > lastCell[1]) {
                    return null;
                }

                return new CellRangeAddress(firstCell[0], lastCell[0], firstCell[1], lastCell[1]);

            }

            if (colon < 0) {
                return null;
            }

        }

        if (colon < 0) {
            return null;
        }

        int firstRow = row(first);

        int lastRow = row(last);

        // Row form: "$1:$3" gives rows 0 to 2 across all columns. A letter part makes row return
        // -1, so column parsing is tried next.
        if (firstRow >= 0 && lastRow >= firstRow) {
            return new CellRangeAddress(firstRow, lastRow, 0, LAST_COLUMN);
        }

        int firstColumn = column(first);

        int lastColumn = column(last);

        // Column form: "$A:$C" gives columns 0 to 2 across all rows; a reversed order returns
        // null.
        return firstColumn >= 0 && lastColumn >= firstColumn
                ? new CellRangeAddress(0, LAST_ROW, firstColumn, lastColumn) : null;

    }

    private static int row(String text) {

        // Allows at most seven digits, so the accumulation below cannot overflow an int.
        if (text.length() < 2 || text.charAt(0) != '$' || text.length() > 8) {
            return -1;
        }

        int row = 0;

        for (int index = 1; index < text.length(); ++index) {

            char character = text.charAt(index);

            if (character < '0' || character > '9') {
                return -1;
            }

            row = row * 10 + character - '0';

        }

        // Converts the 1-based row to 0-based; zero and anything above 1048576 are rejected.
        return row > 0 && row <= 1048576 ? row - 1 : -1;

    }

    private static boolean same(CellRangeAddress first, CellRangeAddress second) {

        return first.getFirstRow() == second.getFirstRow()
                && first.getLastRow() == second.getLastRow()
                && first.getFirstColumn() == second.getFirstColumn()
                && first.getLastColumn() == second.getLastColumn();

    }

    private static boolean space(char character) {
        return character == ' ' || character == '\t' || character == '\r' || character == '\n';
    }

    /**
     * Splits on commas outside single-quoted sheet names, skipping doubled quotes inside them; an
     * unterminated quote gives null. The checkpoint runs once per 4096 characters.
     */
    private static List<String> split(String value, Runnable checkpoint) {

        ArrayList<String> segments = new ArrayList<>();

        int start = 0;

        boolean quoted = false;

        for (int index = 0; index < value.length(); ++index) {

            if ((index & 4095) == 0) {
                checkpoint.run();
            }

            char character = value.charAt(index);

            if (character == '\'') {
                if (quoted && index + 1 < value.length()
                        && value.charAt(index + 1) == '\'') {
                    ++index;
                } else {
                    quoted = !quoted;
                }
            } else if (character == ',' && !quoted) {
                segments.add(value.substring(start, index));
                start = index + 1;
            }

        }

        if (quoted) {
            return null;
        }

        segments.add(value.substring(start));

        return segments;

    }

    /**
     * Checks that the element and its ancestors carry the given names in one spreadsheet namespace,
     * with the last name on the root element.
     */
    private static boolean standardPath(Element element, String... path) {

        // The element's own namespace sets the one every listed ancestor must share.
        String namespace = element.getNamespaceURI();

        if (!STANDARD.equals(namespace) && !STRICT.equals(namespace)) {
            return false;
        }

        Element current = element;

        for (String name : path) {
            if (current == null || !name.equals(current.getName())
                    || !namespace.equals(current.getNamespaceURI())) {
                return false;
            }
            current = current.getParent();
        }

        // True only when the last name in the path was on the root element.
        return current == null;

    }

    /**
     * Strips only space, tab, carriage return and line feed, unlike String.trim.
     */
    private static String trim(String value) {

        int begin = 0;

        int end = value.length();

        while (begin < end && space(value.charAt(begin))) {
            ++begin;
        }

        while (end > begin && space(value.charAt(end - 1))) {
            --end;
        }

        return value.substring(begin, end);

    }

    /**
     * Records a sheet-local print area or print titles defined name; the result is checked against
     * the sheet model in {@link #apply(Workbook, Runnable)}.
     */
    public void addName(Element element, Runnable checkpoint) {

        if (!standardPath(element, "definedName", "definedNames", "workbook")) {
            return;
        }

        String name = attribute(element, "name");

        boolean printArea = "_xlnm.Print_Area".equals(name);

        if (!printArea && !"_xlnm.Print_Titles".equals(name)) {
            return;
        }

        // A missing or malformed localSheetId gives -1, so workbook-global names are ignored.
        int sheet = ordinal(attribute(element, "localSheetId"));

        if (sheet < 0 || sheet >= sheets.size()) {
            return;
        }

        Scope scope = sheets.get(sheet);

        // Skips sheets whose name was not recorded, that have no model sheet, or whose name is
        // ambiguous.
        if (scope.name == null || scope.modelIndex < 0 || duplicateSheetName(scope.name)) {
            return;
        }

        // A definition that is not a plain range is treated like an unparsable one and marks the
        // scope invalid.
        List<CellRangeAddress> ranges = isRangeDefinition(element)
                ? parse(element.getText(), scope.name, printArea, checkpoint) : null;

        if (printArea) {

            // A repeated definition must produce the same ranges in the same order; otherwise the
            // kind is invalidated for good, even if later copies agree.
            if (scope.areaSeen && !equal(scope.areas, ranges)) {
                scope.areaInvalid = true;
            }

            scope.areaSeen = true;

            if (ranges == null) {
                scope.areaInvalid = true;
            } else {
                scope.areas = ranges;
            }

        } else {

            if (scope.titleSeen && !equal(scope.titles, ranges)) {
                scope.titleInvalid = true;
            }

            scope.titleSeen = true;

            if (ranges == null) {
                scope.titleInvalid = true;
            } else {
                scope.titles = ranges;
            }

        }

    }

    /** Records a sheet in workbook order; its name is kept only for a standard sheet element. */
    public void addSheet(Element element, int modelIndex) {

        // The scope is added even without a name so later sheets keep their localSheetId
        // positions.
        String name = standardPath(element, "sheet", "sheets", "workbook")
                ? attribute(element, "name") : null;

        sheets.add(new Scope(name, modelIndex));

        if (name != null) {
            nameCounts.put(name, nameCounts.getOrDefault(name, 0) + 1);
        }

    }

    /**
     * Sets the collected print settings on each matching sheet of the workbook, then clears the
     * collected state.
     */
    public void apply(Workbook workbook, Runnable checkpoint) {

        for (Scope scope : sheets) {

            checkpoint.run();

            if (scope.modelIndex < 0 || scope.name == null || duplicateSheetName(scope.name)) {
                continue;
            }

            Sheet sheet = workbook.getSheet(scope.modelIndex);

            // The model sheet must carry exactly the same name, case included, or the collected
            // settings are not applied to it.
            if (sheet == null || !scope.name.equals(sheet.getSheetName())) {
                continue;
            }

            // An invalid print area contributes no ranges but does not block valid print titles,
            // and the reverse also holds.
            List<CellRangeAddress> areas = scope.areaInvalid || scope.areas == null
                    ? Collections.emptyList() : scope.areas;

            CellRangeAddress columnTitles = null;

            CellRangeAddress rowTitles = null;

            if (!scope.titleInvalid && scope.titles != null) {

                for (CellRangeAddress range : scope.titles) {

                    checkpoint.run();

                    // parse guarantees a full-column title spans every column, so any other title
                    // is the full-row one.
                    if (range.getFirstColumn() == 0 && range.getLastColumn() == LAST_COLUMN) {
                        columnTitles = range;
                    } else {
                        rowTitles = range;
                    }

                }

            }

            // Sheets with nothing valid keep their existing print settings.
            if (!areas.isEmpty() || columnTitles != null || rowTitles != null) {
                sheet.setPrintSettings(new SheetPrintSettings(areas, columnTitles, rowTitles));
            }

        }

        // Clearing lets the same instance be reused for another workbook.
        clear();

    }

    /** Drops all collected sheets and name counts. */
    public void clear() {
        sheets.clear();
        nameCounts.clear();
    }

    /**
     * Per-sheet collection state; the seen flags record that a definition arrived, and the invalid
     * flags, once set, are never reset.
     */
    private static final class Scope {

        final String name;

        final int modelIndex;

        List<CellRangeAddress> areas;

        List<CellRangeAddress> titles;

        boolean areaInvalid;

        boolean areaSeen;

        boolean titleInvalid;

        boolean titleSeen;

        Scope(String name, int modelIndex) {
            this.name = name;
            this.modelIndex = modelIndex;
        }

    }

}

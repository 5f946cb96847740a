/*
 * Evaluates a small numeric subset of spreadsheet formula text against the loaded workbook, and
 * fills formula cells that have no cached result with finite computed numbers. The public entry
 * points strip one leading "=" and hand the rest to Parser, a recursive-descent reader that
 * computes while it reads: comparisons, + - * /, unary signs, parentheses,
 * SUM/AVERAGE/MIN/MAX/COUNT, cell addresses, ranges, defined names and table column references.
 * Any RuntimeException during parsing makes the result null. Uncached formula cells reached
 * through table references are evaluated recursively, with a per-thread identity set catching
 * cycles. When the context cell is a RecoveredFormulaCell, several of these forms are refused.
 */
package net.telrario.office.fc.xls.Reader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.ss.model.baseModel.Cell;
import net.telrario.office.ss.model.baseModel.Row;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.ss.model.table.SSTable;
import net.telrario.office.ss.util.ReferenceUtil;

import unnamed.EvaluationFailure;
import unnamed.ErrorReporter2;

public final class SimpleXlsxFormulaEvaluator {

    /**
     * Only static entry points exist, so the private constructor keeps the class from being
     * instantiated.
     */
    private SimpleXlsxFormulaEvaluator() {
    }

    // Uncached formula cells whose evaluation as a dependency is in progress on this thread.
    private static final ThreadLocal<Set<Cell>> EVALUATING = new ThreadLocal<Set<Cell>>() {
        @Override
        protected Set<Cell> initialValue() {
            // The set compares cells by identity, so two distinct cells that are equal by equals()
            // are still tracked separately. Each thread gets its own set, so evaluations on other
            // threads never look like cycles.
            return Collections.newSetFromMap(new IdentityHashMap<Cell, Boolean>());
        }
    };

    /**
     * Gives the same result as evaluateFormula. numericValue calls it to evaluate a dependency,
     * with that dependency cell as the context.
     */
    public static Double evaluateSheetFormula(Sheet sheet, Cell cell, String formula) {
        return evaluate(sheet, cell, formula);
    }

    /**
     * Returns null for null text and for any RuntimeException thrown while parsing, such as
     * NumberFormatException for an operand like "abc". Otherwise it returns the parsed value,
     * which can be NaN or infinite: "1/0" gives Infinity.
     */
    private static Double evaluate(Sheet sheet, Cell context, String formula) {
        if (formula == null) {
            return null;
        }
        // Trimming comes first so that "  =A1" still loses its '='. Only one '=' is removed.
        String expression = formula.trim();
        if (expression.startsWith("=")) {
            expression = expression.substring(1);
        }
        try {
            return new Parser(sheet, context, expression).parse();
        }
        catch (RuntimeException ignored) {
            return null;
        }
    }

    public static Double evaluateFormula(Sheet sheet, Cell context, String formula) {
        return evaluate(sheet, context, formula);
    }

    /**
     * Up to four passes over all rows. A cell stored as numeric in one pass is read directly as a
     * number by later evaluations, which matters because plain references and ranges never
     * evaluate an uncached formula cell themselves. The loop stops early after a pass that stored
     * nothing.
     */
    public static void evaluateMissingCachedValues(Sheet sheet) {
        if (sheet == null) {
            return;
        }

        for (int pass = 0; pass < 4; pass++) {
            boolean changed = false;
            for (Row row : sheet.getRows()) {
                if (row == null) {
                    continue;
                }

                for (Cell cell : row.cellCollection()) {
                    if (cell == null || cell.getCellFormulaValue() == null || cell.hasFormulaCachedResult()) {
                        continue;
                    }

                    // The cell itself is the context, so a RecoveredFormulaCell is evaluated under
                    // the restricted rules.
                    Double value = evaluate(sheet, cell, cell.getCellFormulaValue());
                    // A null result (failure), NaN or an infinite result leaves the cell as it was
                    // and does not count as a change.
                    if (value != null && !value.isNaN() && !value.isInfinite()) {
                        // cell type 0 is numeric
                        cell.setCellType((short) 0);
                        cell.setCellValue(value);
                        changed = true;
                    }
                }
            }

            if (!changed) {
                return;
            }
        }
    }

    /**
     * Runs the sheet-level fill four times over all sheets in index order, with no early exit at
     * this level. A value stored on a later sheet can then feed a cross-sheet reference from an
     * earlier sheet in the next round.
     */
    public static void evaluateMissingCachedValues(Workbook workbook) {
        if (workbook == null) {
            return;
        }

        for (int pass = 0; pass < 4; pass++) {
            for (int sheetIndex = 0; sheetIndex < workbook.getSheetCount(); sheetIndex++) {
                Sheet sheet = workbook.getSheet(sheetIndex);
                if (sheet != null) {
                    evaluateMissingCachedValues(sheet);
                }
            }
        }
    }

    /**
     * One instance reads one expression, and position is its only mutable state. The grammar nests
     * comparison over expression (+, -) over term (*, /) over factor. Function arguments are each
     * parsed by a fresh Parser over the argument substring, sharing sheet and contextCell.
     */
    private static final class Parser {

        private final String text;
        private final Sheet sheet;
        private final Cell contextCell;
        /**
         * Index of the next unread character of text. It only moves forward, except that factor
         * rewinds it to the start of a letter run that turns out not to be a function call.
         */
        private int position;

        public Parser(Sheet sheet, Cell contextCell, String text) {
            this.sheet = sheet;
            this.contextCell = contextCell;
            this.text = text;
        }

        /**
         * The whole text must be consumed, so leftover characters fail, as the ")" in "1)" or the
         * second "<" in "1<2<3" do.
         */
        public double parse() {
            double result = comparison();
            skipSpaces();
            if (position == text.length()) {
                return result;
            }
            EvaluationFailure.raise();
            return 0.0d;
        }

        /**
         * At most one comparison operator is read, and it binds more loosely than + and -, so
         * "1+1=2" gives 1. True is 1 and false is 0.
         */
        private double comparison() {
            double left = expression();
            skipSpaces();

            String operator = null;
            // Two-character operators are tried first so that ">=" is not taken as ">" followed by
            // an operand starting with "=".
            for (String value : new String[] {">=", "<=", "<>", "=", ">", "<"}) {
                if (text.startsWith(value, position)) {
                    operator = value;
                    position += value.length();
                    break;
                }
            }

            if (operator == null) {
                return left;
            }

            double right = expression();
            switch (operator) {
                case ">=":
                    return left >= right ? 1d : 0d;
                case "<=":
                    return left <= right ? 1d : 0d;
                case "<>":
                    return left != right ? 1d : 0d;
                case "=":
                    // This is exact double equality, so "0.1+0.2=0.3" gives 0.
                    return left == right ? 1d : 0d;
                case ">":
                    return left > right ? 1d : 0d;
                default:
                    return left < right ? 1d : 0d;
            }
        }

        /**
         * Left-associative: "8-3-2" reads as (8-3)-2 = 3.
         */
        private double expression() {
            double value = term();
            while (true) {
                skipSpaces();
                if (take('+')) {
                    value += term();
                    continue;
                }
                if (take('-')) {
                    value -= term();
                    continue;
                }
                break;
            }
            return value;
        }

        /**
         * Left-associative: "8/4/2" gives 1. Division by zero follows double rules (0/0 is NaN)
         * and is not rejected here.
         */
        private double term() {
            double value = factor();
            while (true) {
                skipSpaces();
                if (take('*')) {
                    value *= factor();
                    continue;
                }
                if (take('/')) {
                    value /= factor();
                    continue;
                }
                break;
            }
            return value;
        }

        /**
         * Unary signs recurse, so "--2" gives 2. A parenthesis opens a full comparison, so
         * "(1<2)+1" gives 2.
         */
        private double factor() {
            skipSpaces();
            if (take('+')) {
                return factor();
            }
            if (take('-')) {
                return -factor();
            }
            if (take('(')) {
                double value = comparison();
                if (!take(')')) {
                    EvaluationFailure.raise();
                    return 0.0d;
                }
                return value;
            }

            // A run of letters, '_' or '.' counts as a function name only when '(' follows
            // immediately. "SUM (1)" is therefore not a call: it is reread as the token "SUM ",
            // which fails as a number.
            int functionStart = position;
            while (position < text.length() && (Character.isLetter(text.charAt(position)) || text.charAt(position) == '_' || text.charAt(position) == '.')) {
                position++;
            }
            if (position > functionStart && position < text.length() && text.charAt(position) == '(') {
                // Locale.US keeps the upper-casing independent of the default locale, so "sum"
                // matches "SUM" everywhere.
                String function = text.substring(functionStart, position).toUpperCase(Locale.US);
                position++;
                // In recovered-cell context, a name other than the five supported functions fails
                // before any argument is read.
                boolean cachedCellContext = contextCell instanceof XlsxNumericValue.RecoveredFormulaCell;
                if (cachedCellContext && !"SUM".equals(function) && !"AVERAGE".equals(function)
                        && !"MIN".equals(function) && !"MAX".equals(function) && !"COUNT".equals(function)) {
                    EvaluationFailure.raise();
                    return 0.0d;
                }
                List<Double> values = functionArguments();
                if (!take(')')) {
                    EvaluationFailure.raise();
                    return 0.0d;
                }
                // With no numeric arguments, the five known functions return 0. The exceptions are
                // AVERAGE in recovered-cell context, which fails rather than divide by zero, and
                // any unknown function, which fails.
                if (values.isEmpty()) {
                    if (cachedCellContext && "AVERAGE".equals(function)
                            || !"SUM".equals(function) && !"AVERAGE".equals(function)
                            && !"MIN".equals(function) && !"MAX".equals(function) && !"COUNT".equals(function)) {
                        EvaluationFailure.raise();
                    }
                    return 0.0d;
                }

                // values is non-empty here. min and max start at the opposite infinities so the
                // first value replaces both.
                double sum = 0.0d;
                double min = Double.POSITIVE_INFINITY;
                double max = Double.NEGATIVE_INFINITY;
                for (double value : values) {
                    sum += value;
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
                if ("SUM".equals(function)) {
                    return sum;
                }
                if ("AVERAGE".equals(function)) {
                    // For arguments 2, 4 and 9 this gives 15 / 3 = 5.
                    return sum / values.size();
                }
                if ("MIN".equals(function)) {
                    return min;
                }
                if ("MAX".equals(function)) {
                    return max;
                }
                // COUNT is how many numbers the arguments produced, including results of plain
                // expressions. So COUNT(1+1) is 1, and non-numeric cells in a range add nothing.
                if ("COUNT".equals(function)) {
                    return values.size();
                }
                // Outside recovered-cell context, an unknown function with numeric arguments is
                // rejected only here, after its arguments were evaluated.
                EvaluationFailure.raise();
                return 0.0d;
            }
            // Not a call, so the letters are reread as part of a reference or number token.
            position = functionStart;

            String token = token();
            // An empty token means an operand was expected but an operator, ')' or end of text
            // came instead, as in "*2" or "1+".
            if (token.isEmpty()) {
                EvaluationFailure.raise();
                return 0.0d;
            }

            // A token that resolves to a cell gives that one cell's number; a table reference
            // gives its first row and column. Otherwise the token must parse as a number.
            Double reference = referenceValue(token);
            if (reference != null) {
                return reference;
            }
            // Non-numeric text, such as a defined name whose definition is a range, throws
            // NumberFormatException here, which evaluate turns into null.
            return Double.parseDouble(token);
        }

        /**
         * Splits arguments at ',' or ';' found at parenthesis depth 0. It stops before the closing
         * ')' and leaves that for factor's take(')'. Each argument adds zero or more numbers, and
         * empty arguments, as in "SUM(1,,2)", add nothing.
         */
        private List<Double> functionArguments() {
            List<Double> values = new ArrayList<>();
            do {
                skipSpaces();
                int argumentStart = position;
                int colonPosition = -1;
                int nestingLevel = 0;
                // Depth counting keeps the comma inside "SUM(MAX(1,2),3)" from splitting the outer
                // call. Only the final ')' at depth 0 ends the scan.
                while (position < text.length()) {
                    char value = text.charAt(position);
                    if (value == '(') {
                        nestingLevel++;
                        position++;
                    }
                    else if (value == ')' && nestingLevel != 0) {
                        nestingLevel--;
                        position++;
                    }
                    else if ((value == ')' || value == ',' || value == ';') && nestingLevel == 0) {
                        break;
                    }
                    else {
                        if (value == ':' && nestingLevel == 0 && colonPosition < 0) {
                            colonPosition = position;
                        }
                        position++;
                    }
                }

                String argument = text.substring(argumentStart, position).trim();
                // Only the first colon at nesting level 0 marks a range. A colon at index 0 is
                // never a range.
                int colon = colonPosition - argumentStart;
                // argumentStart follows skipSpaces, so the colon offset lines up with the trimmed
                // text. "Sheet2!A1:B3" splits into "Sheet2!A1" and "B3".
                if (colon > 0) {
                    values.addAll(rangeValues(argument.substring(0, colon), argument.substring(colon + 1)));
                }
                else if (!argument.isEmpty()) {
                    // An argument containing "(" is never tried as a named or table reference,
                    // except outside recovered-cell context when it also contains "[". It goes
                    // straight to expression parsing.
                    List<Double> referenceValues = argument.indexOf('(') >= 0
                            && (contextCell instanceof XlsxNumericValue.RecoveredFormulaCell || argument.indexOf('[') < 0)
                            ? null
                            : referenceValues(argument);
                    // A null list means the text is neither a name, a table reference nor a range.
                    // The argument then goes to its own Parser, so nested calls such as MAX(1,2)
                    // and single addresses work here.
                    if (referenceValues != null) {
                        values.addAll(referenceValues);
                    }
                    else {
                        values.add(new Parser(sheet, contextCell, argument).parse());
                    }
                }

                // A ',' or ';' is consumed and the next argument is read. At ')' or end of text
                // the loop ends without consuming anything, and factor then fails if no ')' is
                // left.
                if (position < text.length() && text.charAt(position) != ')') {
                    position++;
                }
                else {
                    break;
                }
            } while (true);
            return values;
        }

        /**
         * Collects the numbers of existing numeric cells in the rectangle between the two
         * endpoints. The loops run from min to max, so B3:A1 reads the same cells as A1:B3.
         * Missing rows, missing cells and non-numeric cells are skipped, but every visited column
         * slot still goes through requireUsableNumericInput.
         */
        private List<Double> rangeValues(String start, String end) {
            boolean cachedCellContext = contextCell instanceof XlsxNumericValue.RecoveredFormulaCell;
            List<Double> values = new ArrayList<>();
            Sheet firstSheet = resolveSheet(start);
            // In recovered-cell context, both endpoints must be on the same sheet and be plain
            // A1-style addresses.
            if (cachedCellContext) {
                Sheet lastSheet = resolveSheet(end);
                if (lastSheet != null && firstSheet != lastSheet) {
                    EvaluationFailure.raise();
                    return null;
                }
                if (!plainRangeEndpoint(start) || !plainRangeEndpoint(end)) {
                    EvaluationFailure.raise();
                    return null;
                }
            }
            // The sheet prefix comes from the start endpoint, else the end, else the current
            // sheet. So "Sheet2!A1:B3" and "A1:Sheet2!B3" both read Sheet2.
            Sheet targetSheet = firstSheet;
            if (targetSheet == null) {
                targetSheet = resolveSheet(end);
            }
            if (targetSheet == null) {
                targetSheet = sheet;
            }

            start = stripSheet(start);
            end = stripSheet(end);

            int firstRow = ReferenceUtil.instance().getRowIndex(start);
            int lastRow = ReferenceUtil.instance().getRowIndex(end);
            int firstColumn = ReferenceUtil.instance().getColumnIndex(start);
            int lastColumn = ReferenceUtil.instance().getColumnIndex(end);
            for (int row = Math.min(firstRow, lastRow); row <= Math.max(firstRow, lastRow); row++) {
                Row table = targetSheet.getRow(row);
                if (table == null) {
                    continue;
                }

                for (int column = Math.min(firstColumn, lastColumn); column <= Math.max(firstColumn, lastColumn); column++) {
                    Cell cell = table.getCellIfExists(column);
                    requireUsableNumericInput(cell);
                    if (cell != null && cell.getCellType() == 0) {
                        values.add(cell.getNumberValue());
                    }
                }
            }
            return values;
        }

        /**
         * Accepts an optional sheet prefix, then 1 to 3 letters and a row of 1 to 7 digits not
         * starting with 0, with optional '$' signs. "$AB$12" passes, while "A0" and "ABCD1" do
         * not.
         */
        private boolean plainRangeEndpoint(String value) {
            String token = value.substring(value.lastIndexOf('!') + 1).trim();
            if (!token.matches("\\$?[A-Za-z]{1,3}\\$?[1-9][0-9]{0,6}")) {
                return false;
            }
            // The packed coordinate's upper 32 bits must be below 0x100000, and its low 32 bits,
            // read as an int, below 0x4000.
            long position = ReferenceUtil.instance().getCellCoordinates(token.replace("$", ""));
            return position >>> 32 < 0x100000L && (int) position < 0x4000;
        }

        /**
         * Resolves one token to one cell's number. A defined name is first replaced by its
         * definition; then a table reference gives its first row and column; otherwise an optional
         * sheet prefix plus an A1 address is read. Text that is not an address returns null, so
         * factor can try it as a number.
         */
        private Double referenceValue(String reference) {
            String definedName = sheet.getWorkbook() == null ? null : sheet.getWorkbook().getDefinedName(reference);
            if (definedName != null) {
                reference = definedName;
            }
            StructuredReference structuredReference = resolveStructuredReference(reference);
            if (structuredReference != null) {
                Row row = structuredReference.sheet.getRow(structuredReference.firstRow);
                return numericValue(row == null ? null : row.getCellIfExists(structuredReference.firstColumn));
            }
            Sheet targetSheet = resolveSheet(reference);
            if (targetSheet == null) {
                targetSheet = sheet;
            }
            reference = stripSheet(reference);

            // Unlike plainRangeEndpoint, any digit run is accepted for the row here.
            if (!reference.matches("\\$?[A-Za-z]{1,3}\\$?[0-9]+")) {
                return null;
            }

            Row row = targetSheet.getRow(ReferenceUtil.instance().getRowIndex(reference));
            if (row == null) {
                EvaluationFailure.raise();
                return null;
            }

            Cell cell = row.getCellIfExists(ReferenceUtil.instance().getColumnIndex(reference));
            // A plain reference is never evaluated recursively, so an uncached formula cell, a
            // text cell or an empty cell fails the whole formula.
            if (cell == null || cell.getCellType() != 0) {
                EvaluationFailure.raise();
                return null;
            }
            return cell.getNumberValue();
        }

        /**
         * Multi-value counterpart of referenceValue, used for function arguments. A table
         * reference yields every numeric value in its area, and text containing ':' is expanded by
         * rangeValues. Anything else returns null, so SUM(A1) goes through referenceValue and
         * fails on a text cell, while SUM(A1:A1) just skips it.
         */
        private List<Double> referenceValues(String reference) {
            String definedName = sheet.getWorkbook() == null ? null : sheet.getWorkbook().getDefinedName(reference);
            if (definedName != null) {
                reference = definedName;
            }
            StructuredReference structuredReference = resolveStructuredReference(reference);
            if (structuredReference != null) {
                List<Double> values = new ArrayList<>();
                for (int row = structuredReference.firstRow; row <= structuredReference.lastRow; row++) {
                    Row sourceRow = structuredReference.sheet.getRow(row);
                    if (sourceRow == null) {
                        continue;
                    }
                    for (int column = structuredReference.firstColumn; column <= structuredReference.lastColumn; column++) {
                        Double value = numericValue(sourceRow.getCellIfExists(column));
                        if (value != null) {
                            values.add(value);
                        }
                    }
                }
                return values;
            }

            int colon = reference.indexOf(':');
            return colon > 0 ? rangeValues(reference.substring(0, colon), reference.substring(colon + 1)) : null;
        }

        /**
         * Reads a cell within a table reference. It yields null for an absent cell, and for a cell
         * that is neither numeric nor an uncached formula, so such cells add nothing to a
         * function's values.
         */
        private Double numericValue(Cell cell) {
            Double value = null;
            if (cell != null) {
                requireUsableNumericInput(cell);
                if (cell.getCellType() == 0) {
                    value = cell.getNumberValue();
                }
                else if (cell.getCellFormulaValue() != null && !cell.hasFormulaCachedResult()) {
                    // Outside recovered-cell context, an uncached formula dependency is evaluated
                    // recursively and a finite result written into that cell. A dependency already
                    // being evaluated fails. In recovered-cell context it fails instead.
                    if (!(contextCell instanceof XlsxNumericValue.RecoveredFormulaCell)) {
                        // The cell is added before recursing and removed in finally. So a chain A
                        // needs B needs A fails when A is met again, and the set is cleared even
                        // if evaluation throws.
                        Set<Cell> evaluating = EVALUATING.get();
                        if (!evaluating.add(cell)) {
                            EvaluationFailure.raise();
                            return null;
                        }
                        try {
                            value = evaluateSheetFormula(cell.getSheet(), cell, cell.getCellFormulaValue());
                        }
                        finally {
                            evaluating.remove(cell);
                        }
                        // Storing the finite result as numeric means later reads of this cell take
                        // the cell-type-0 branch and skip re-evaluation.
                        if (value != null && !value.isNaN() && !value.isInfinite()) {
                            cell.setCellType((short) 0);
                            cell.setCellValue(value);
                        }
                    }
                    else {
                        EvaluationFailure.raise();
                    }
                }
            }
            return value;
        }

        /**
         * Checks the cell's own class, not the context. Any UnusableNumericCell fails, and so does
         * a RecoveredFormulaCell that is not numeric type 0; other cells pass whatever their type.
         */
        private void requireUsableNumericInput(Cell cell) {
            if (cell instanceof XlsxNumericValue.UnusableNumericCell
                    || cell instanceof XlsxNumericValue.RecoveredFormulaCell
                    && cell.getCellType() != 0) {
                EvaluationFailure.raise();
            }
        }

        /**
         * Returns null when there is no '!' or no workbook, and callers then use the current
         * sheet. The last '!' separates sheet from address. A quoted name loses its outer quotes
         * and has doubled quotes collapsed, so 'Q''s Data'!A1 names Q's Data.
         */
        private Sheet resolveSheet(String reference) {
            int exclamation = reference.lastIndexOf('!');
            if (exclamation < 0 || sheet.getWorkbook() == null) {
                return null;
            }

            String sheetName = reference.substring(0, exclamation).trim();
            if (sheetName.startsWith("'") && sheetName.endsWith("'") && sheetName.length() > 1) {
                sheetName = sheetName.substring(1, sheetName.length() - 1).replace("''", "'");
            }
            Sheet target = sheet.getWorkbook().getSheet(sheetName);
            // A sheet the workbook lacks, such as one of another workbook, fails the formula
            // rather than reading the same address on the current sheet.
            if (target == null) {
                ErrorReporter2.report("Unknown formula sheet");
                EvaluationFailure.raise();
                return null;
            }
            // A sheet that is still loading is reported but still returned, so evaluation goes on
            // against it.
            requireAvailableSource(target);
            return target;
        }

        private StructuredReference resolveStructuredReference(String reference) {
            int open = reference.indexOf('[');
            int close = reference.lastIndexOf(']');
            if (open < 0 || close <= open || sheet.getWorkbook() == null) {
                return null;
            }
            // In recovered-cell context, only a single bracket pair at the very end, with no '#'
            // marker, is accepted.
            if (contextCell instanceof XlsxNumericValue.RecoveredFormulaCell
                    && (close != reference.length() - 1
                    || reference.indexOf('[', open + 1) >= 0
                    || reference.indexOf(']') != close
                    || reference.indexOf('#', open + 1) >= 0)) {
                EvaluationFailure.raise();
                return null;
            }

            String tableName = reference.substring(0, open).trim();
            String columnName = reference.substring(open + 1, close)
                    .replace("@", "")
                    .replace("#Data", "")
                    .replace("#Headers", "")
                    .replace("#Totals", "")
                    .replace("[", "")
                    .replace("]", "")
                    .trim();

            for (int index = 0; index < sheet.getWorkbook().getSheetCount(); index++) {
                Sheet candidate = sheet.getWorkbook().getSheet(index);
                SSTable table = candidate == null ? null : candidate.findTable(tableName);
                if (table == null) {
                    continue;
                }
                requireAvailableSource(candidate);

                CellRangeAddress range = table.getTableReference();
                // Row bounds are inclusive. For a table over rows 0-10 with both header and totals
                // rows shown, the data rows are 1-9.
                int firstRow = range.getFirstRow() + (table.isHeaderRowShown() ? 1 : 0);
                int lastRow = range.getLastRow() - (table.isTotalRowShown() ? 1 : 0);
                int firstColumn = range.getFirstColumn();
                int lastColumn = range.getLastColumn();
                String[] columnNames = table.getColumnNames();
                // An empty column name, as in Sales[], keeps the table's full column span. Outside
                // recovered-cell context, an unmatched name also leaves the full span.
                boolean columnFound = columnName.isEmpty();
                for (int nameIndex = 0; !columnFound && nameIndex < columnNames.length; nameIndex++) {
                    if (columnName.equalsIgnoreCase(columnNames[nameIndex])) {
                        columnFound = true;
                        firstColumn = range.getFirstColumn() + nameIndex;
                        lastColumn = firstColumn;
                    }
                }
                if (!columnFound && contextCell instanceof XlsxNumericValue.RecoveredFormulaCell) {
                    EvaluationFailure.raise();
                    return null;
                }
                // A '@' anywhere in the reference narrows the rows to the context cell's row
                // number.
                if (reference.contains("@") && contextCell != null) {
                    firstRow = contextCell.getRowNumber();
                    lastRow = firstRow;
                }
                return new StructuredReference(candidate, firstRow, lastRow, firstColumn, lastColumn);
            }
            return null;
        }

        /**
         * Only reports; evaluation continues. The current sheet is never checked.
         */
        private void requireAvailableSource(Sheet source) {
            if (source != sheet && !source.isAccomplished()) {
                ErrorReporter2.report("Formula dependency has not finished loading");
            }
        }

        /**
         * Drops everything up to the last '!', removes '$' anchors and trims, so "'Q''s'!$B$2"
         * becomes "B2".
         */
        private String stripSheet(String reference) {
            int exclamation = reference.lastIndexOf('!');
            if (exclamation >= 0) {
                reference = reference.substring(exclamation + 1);
            }
            return reference.replace("$", "").trim();
        }

        /**
         * Spaces count as token characters so that quoted sheet names and table references with
         * spaces stay whole. ':' is excluded, so a bare range such as A1:B2 outside a function
         * stops at ':' and fails.
         */
        private String token() {
            int start = position;
            while (position < text.length()) {
                char value = text.charAt(position);
                if (Character.isLetterOrDigit(value) || value == '$' || value == '.'
                        || value == '!' || value == '_' || value == '\''
                        || value == '[' || value == ']' || value == '#'
                        || value == '@' || value == ' ') {
                    position++;
                }
                else {
                    break;
                }
            }
            return text.substring(start, position);
        }

        /**
         * Skips whitespace first, so callers can test for a symbol without skipping spaces
         * themselves.
         */
        private boolean take(char value) {
            skipSpaces();
            if (position < text.length() && text.charAt(position) == value) {
                position++;
                return true;
            }
            return false;
        }

        private void skipSpaces() {
            while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
                position++;
            }
        }

        /**
         * A resolved table area: the sheet holding the table plus inclusive row and column bounds.
         */
        private static final class StructuredReference {

            final Sheet sheet;
            final int firstRow;
            final int lastRow;
            final int firstColumn;
            final int lastColumn;

            public StructuredReference(Sheet sheet, int firstRow, int lastRow, int firstColumn, int lastColumn) {
                this.sheet = sheet;
                this.firstRow = firstRow;
                this.lastRow = lastRow;
                this.firstColumn = firstColumn;
                this.lastColumn = lastColumn;
            }
        }
    }
}

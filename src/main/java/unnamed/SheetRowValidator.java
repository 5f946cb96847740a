package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import net.telrario.officereader.services.officeedit.EditorMemoryChecks;
import net.telrario.officereader.services.officeedit.ExcelEditorCodec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses a worksheet's {@code <sheetData>}, checking that row numbers and cell
 * references are well formed, unique and ordered, and records hidden columns
 * and rows. Cells without a reference get one synthesized from their position.
 */
public final class SheetRowValidator {

    public final String sheetName;
    public final String partName;
    public final String contentType;
    /** Parsed sheet XML. */
    public final Document sheetDocument;
    public final boolean strictMode;
    /** True for chart sheets, whose root element is {@code chartsheet}. */
    public final boolean isChartsheet;
    /** True for chart sheets and for sheets with a {@code sheetProtection} element. */
    public final boolean sheetProtected;
    /** Hidden flags indexed by 0-based column. */
    public final boolean[] hiddenColumns;
    /** Element holding the sheet's row children; {@code null} for chartsheets. */
    public final Element sheetDataElement;
    /** 0-based numbers of hidden rows. */
    public final HashSet hiddenRows = new HashSet<>();
    /** Cells keyed by their explicit or synthesized reference. */
    public final LinkedHashMap cellsByRef = new LinkedHashMap<>();
    /** 0-based numbers of rows holding a cell reference beyond the last column. */
    public final LinkedHashSet spilledRows = new LinkedHashSet<>();
    /** Synthesized references of cells that had none. */
    public final IdentityHashMap cellRefs = new IdentityHashMap<>();
    public int cellCount;
    public boolean hasSpillRows;
    public boolean hasSpill;

    /** Position of the sheet in its workbook, and whether the workbook hides it. */
    public int index = -1;
    public boolean hidden;
    /** The sheet's name as shown; sheetName is the id that edits carry ("s" and the position). */
    public String title;

    public SheetRowValidator(int index, String sheetName, String partName, Document sheetDocument, boolean hidden,
            boolean isChartsheet) throws IOException {
        this("s" + index, partName, null, sheetDocument, ExcelEditorCodec.requiresStrictReferences(
                sheetDocument.getDocumentElement()), isChartsheet);
        this.title = sheetName;
        this.index = index;
        this.hidden = hidden;
    }

    public SheetRowValidator(String sheetName, String partName, String contentType, Document sheetDocument,
            boolean strictMode, boolean isChartsheet) throws IOException {
        super();
        this.sheetName = sheetName;
        this.title = sheetName;
        this.partName = partName;
        this.contentType = contentType;
        this.sheetDocument = sheetDocument;
        this.strictMode = strictMode;
        this.isChartsheet = isChartsheet;

        // Chart sheets hold no cells, so only the root element is checked.
        if (isChartsheet) {
            ExcelEditorCodec.requireSpreadsheetRoot(sheetDocument, "chartsheet");
            // Chart sheets always count as protected.
            sheetProtected = true;
            // Chart sheets get no column slots, so no column is hidden.
            hiddenColumns = new boolean[0];
            sheetDataElement = null;
            return;
        }

        ExcelEditorCodec.requireSpreadsheetRoot(sheetDocument, "worksheet");
        // One slot per column, 16384 in all; index is the 1-based column number minus 1.
        hiddenColumns = new boolean[16384];

        sheetDataElement = ExcelEditorCodec.getSingleChild("sheetData", sheetDocument.getDocumentElement());
        // A worksheet without sheetData is rejected outright.
        if (sheetDataElement == null) {
            throw ExcelEditorCodec.unsafe();
        }

        sheetProtected = ExcelEditorCodec.getSingleChild("sheetProtection", sheetDocument.getDocumentElement()) != null;

        Element colsElement = ExcelEditorCodec.getSingleChild("cols", sheetDocument.getDocumentElement());
        for (Element colElement : ExcelEditorCodec.getChildElements("col", colsElement)) {
            int min = ExcelEditorCodec.parseBoundedInt(colElement.getAttribute("min"), 1, 16384);
            int max = ExcelEditorCodec.parseBoundedInt(colElement.getAttribute("max"), 1, 16384);

            // A range with min > max is malformed.
            if (min > max) {
                throw ExcelEditorCodec.unsafe();
            }

            if ("1".equals(colElement.getAttribute("hidden")) || "true".equals(colElement.getAttribute("hidden"))) {
                // Mark the 1-based range [min..max] as hidden.
                int start = min - 1;
                // The fill end is exclusive, so passing max covers the 1-based max; min 2, max 4
                // sets indexes 1 to 3.
                Arrays.fill(hiddenColumns, start, max, true);
            }
        }

        // Last row that received a synthesized cell reference.
        int lastRowNum = 0;
        // Highest row number seen so far.
        int lastRowMax = 0;
        // Rows may come in any order, so duplicates are caught by this set rather than by
        // comparing with the previous row.
        HashSet seenRowNums = new HashSet<>();

        for (Element rowElement : ExcelEditorCodec.getChildElements("row", sheetDataElement)) {
            int rowNum = ExcelEditorCodec.parseBoundedInt(rowElement.getAttribute("r"), 1, 1048576);

            // Duplicate row numbers, or rows not after the last synthesized one, are malformed.
            if (!seenRowNums.add(rowNum) || rowNum <= lastRowNum) {
                throw ExcelEditorCodec.unsafe();
            }

            // The hidden attribute may be either "1" or "true".
            if ("1".equals(rowElement.getAttribute("hidden")) || "true".equals(rowElement.getAttribute("hidden"))) {
                // Stored 0-based, like the row numbers in spilledRows.
                hiddenRows.add(rowNum - 1);
            }

            boolean inferredCellRef = false;
            boolean ascending = true;
            int lastColNum = -1;
            boolean foundSpillCell = false;

            for (Element cellElement : ExcelEditorCodec.getChildElements("c", rowElement)) {
                int currentCellCount = cellCount;
                // cellCount runs across the whole sheet, not per row.
                cellCount++;
                // Periodic budget check every 512 cells.
                if ((currentCellCount & 511) == 0) {
                    // Fires on the first cell and then on every 512th, when the count before the
                    // increment is 0, 512, 1024 and so on.
                    EditorMemoryChecks.checkBudget(262144L);
                }

                String cellRef = cellElement.getAttribute("r");
                int colNum;

                // A reference made only of blanks counts as missing.
                int refCharIdx = 0;
                while (refCharIdx < cellRef.length() && ExcelEditorCodec.isXmlWhitespace(cellRef.charAt(refCharIdx))) {
                    refCharIdx++;
                }

                // Any non-blank character means the reference is explicit; otherwise one is
                // synthesized below.
                if (refCharIdx < cellRef.length()) {
                    int[] rowCol;
                    try {
                        rowCol = ExcelEditorCodec.parseCellRef(cellRef);
                    } catch (IOException ioError) {
                        // Outside strict elements, a reference whose column lies beyond the
                        // last column but whose row matches this row is recorded and skipped.
                        if (!ExcelEditorCodec.requiresStrictReferences(cellElement)
                                && !ExcelEditorCodec.requiresStrictReferences(rowElement)) {
                            // Trim leading and trailing blanks.
                            int left = 0;
                            int right = cellRef.length();
                            while (left < right && ExcelEditorCodec.isXmlWhitespace(cellRef.charAt(left))) {
                                left++;
                            }
                            while (left < right && ExcelEditorCodec.isXmlWhitespace(cellRef.charAt(right - 1))) {
                                right--;
                            }
                            // Skip an absolute-column '$'.
                            if (left < right && cellRef.charAt(left) == '$') {
                                left++;
                            }

                            int parsedCol = 0;
                            int scanIdx = left;
                            while (scanIdx < right) {
                                char ch = cellRef.charAt(scanIdx);
                                // Letters are case-insensitive; anything but A-Z ends the column.
                                if (ch >= 97 && ch <= 122) {
                                    ch = (char) (ch - 32);
                                }
                                if (ch < 65 || ch > 90) {
                                    break;
                                }
                                // Stop accumulating once past the last column to avoid overflow.
                                if (parsedCol <= 16384) {
                                    // Accumulation stops once past 16384, so the value stays below
                                    // 16384 * 26 + 26 and cannot overflow; "XFD" gives 16384 and
                                    // "XFE" gives 16385.
                                    parsedCol = parsedCol * 26 + (ch - 64);
                                }
                                scanIdx++;
                                // Periodic budget check every 4096 characters.
                                if ((scanIdx & 4095) == 0) {
                                    EditorMemoryChecks.checkBudget(0L);
                                }
                            }

                            // Only a column beyond the last qualifies; any other parse failure is
                            // rethrown unchanged.
                            if (parsedCol > 16384) {
                                if (scanIdx < right && cellRef.charAt(scanIdx) == '$') {
                                    scanIdx++;
                                }
                                int rowSuffixLen = right - scanIdx;
                                // The row part must be 1 to 7 digits.
                                if (rowSuffixLen >= 1 && rowSuffixLen <= 7) {
                                    int parsedRow = 0;
                                    boolean allDigits = true;
                                    int rowScanIdx = scanIdx;
                                    while (rowScanIdx < right) {
                                        char ch2 = cellRef.charAt(rowScanIdx);
                                        if (ch2 < 48 || ch2 > 57) {
                                            allDigits = false;
                                            break;
                                        }
                                        parsedRow = parsedRow * 10 + (ch2 - 48);
                                        rowScanIdx++;
                                    }
                                    // The spilled cell is not put in cellsByRef and does not move
                                    // lastColNum or the ascending flag.
                                    if (allDigits && parsedRow == rowNum) {
                                        hasSpill = true;
                                        spilledRows.add(rowNum - 1);
                                        foundSpillCell = true;
                                        continue;
                                    }
                                }
                            }
                        }
                        // Strict elements, and references that are not a row-matching spill, keep
                        // the original error.
                        throw ioError;
                    }
                    // rowCol holds the 0-based row and column, which is why the row is compared
                    // with rowNum - 1.
                    colNum = rowCol[1];
                    // The reference must name this row; after a synthesized reference,
                    // columns must keep ascending.
                    if (rowCol[0] != rowNum - 1 || inferredCellRef && colNum <= lastColNum) {
                        throw ExcelEditorCodec.unsafe();
                    }
                } else {
                    // Strict elements need an explicit reference.
                    if (ExcelEditorCodec.requiresStrictReferences(cellElement)
                            || ExcelEditorCodec.requiresStrictReferences(rowElement)) {
                        throw ExcelEditorCodec.unsafe();
                    }
                    // After a spilled cell in this row, cells without a reference are skipped: not
                    // recorded and given no reference.
                    if (foundSpillCell) {
                        continue;
                    }
                    // Synthesizing needs ascending columns so far, a new highest row and room for another column.
                    if (!ascending || rowNum <= lastRowMax || lastColNum == 16383) {
                        throw ExcelEditorCodec.unsafe();
                    }
                    // On the first synthesized reference, all cells of the row must share its namespace.
                    if (!inferredCellRef) {
                        for (Node child = rowElement.getFirstChild(); child != null; child = child.getNextSibling()) {
                            if (child instanceof Element && "c".equals(child.getLocalName())
                                    && !rowElement.getNamespaceURI().equals(child.getNamespaceURI())) {
                                throw ExcelEditorCodec.unsafe();
                            }
                        }
                    }
                    // The next column after the highest so far; after an explicit column 1 the
                    // synthesized cell gets column 2.
                    colNum = lastColNum + 1;
                    cellRef = ExcelEditorCodec.toCellAddress(rowNum - 1, colNum);
                    cellRefs.put(cellElement, cellRef);
                    inferredCellRef = true;
                    // Later rows must now lie above this one.
                    lastRowNum = rowNum;
                }

                // Two cells may not share a reference.
                if (cellsByRef.put(cellRef, cellElement) != null) {
                    throw ExcelEditorCodec.unsafe();
                }

                // Once any column fails to exceed the highest so far, ascending stays false for
                // the rest of the row and blocks later synthesis.
                ascending &= colNum > lastColNum;
                lastColNum = Math.max(lastColNum, colNum);
            }

            lastRowMax = Math.max(lastRowMax, rowNum);
        }
    }

    /** Returns the explicit-or-synthesized cell reference for {@code cell}, or {@code null} if absent. */
    public final String getCellReference(Element cell) {
        String explicitRef = cell.getAttribute("r");
        // The explicit attribute counts only if this very element was stored under it. Otherwise
        // the identity map is used, which gives null for spilled cells and foreign elements.
        if (cellsByRef.get(explicitRef) == cell) {
            return explicitRef;
        } else {
            return (String) cellRefs.get(cell);
        }
    }
}

/*
 * Reads an OOXML spreadsheet package, held as a map from part path to bytes, into JSON for an
 * editor, and writes cell text and font or alignment edits back as replacement part bytes. The
 * describe methods load sheets into a WorkbookPackage and pass them through buildSheetsJson, which
 * emits cell objects or compact tuples plus layout, merges and drawing images. apply groups edits
 * per sheet, rewrites cells in the loaded DOMs, reuses or appends style records, then drops
 * formula caches it cannot confirm. All XML goes through parseXml, which charges a memory estimate
 * before building a DOM, and rejected input raises the unsafe() IOException.
 */
package net.telrario.officereader.services.officeedit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.telrario.office.constant.MainConstant;
import net.telrario.office.constant.SSConstant;
import net.telrario.office.ss.model.baseModel.Row;
import net.telrario.office.util.DocumentMemoryGuardException;
import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.DocumentReadMemoryGuard;
import net.telrario.office.util.OoxmlShapeGeometry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import unnamed.SafeEntityResolver;
import unnamed.QuietErrorHandler;
import unnamed.LimitingXmlHandler;
import unnamed.DisplayFormatter;
import unnamed.WorkbookPackage;
import unnamed.TaskSupplier;
import unnamed.SheetRowValidator;
import unnamed.ExcelSheetEntry;
import unnamed.SwitchingFunction;
import unnamed.ExcelStyleUtils;
import unnamed.ExceptionFactory;
import unnamed.DisplayTextFormatter;
import unnamed.ConditionalFormatParser;
import unnamed.ImageSize;

/**
 * All methods are static and keep no state of their own; the shared mutable state is the
 * WorkbookPackage and SheetRowValidator objects and the DOMs they hold, which callers pass in.
 * Structural surprises throw the unsafe() IOException, while the drawing and image walkers skip a
 * failing item and rethrow only memory and read-limit exceptions.
 */
public final class ExcelEditorCodec {
    /**
     * Column limit: parseCellRef rejects column letters whose 1-based value exceeds this, so XFD
     * (16384) is the last accepted column.
     */
    private static final int MAX_DIMENSION = 16_384;
    /**
     * Limit for 1-based row numbers in references and row r attributes; parseCellRef subtracts
     * one, so the largest zero-based row it returns is 1048575.
     */
    private static final int MAX_ROW_NUMBER = 1_048_576;
    /**
     * Plain decimal syntax with optional sign, fraction and exponent: "12", "-3.", ".5" and "1e10"
     * match, while "1,000", "NaN", "Infinity" and "0x1A" do not. It gates number parsing in
     * parseFiniteNumber, setCellValue and font size reads, so Double.parseDouble never sees the
     * special words it would otherwise accept.
     */
    public static final Pattern SIMPLE_DECIMAL_PATTERN =
        Pattern.compile("[+-]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)(?:[eE][+-]?[0-9]+)?");
    /**
     * One to three uppercase letters followed by a row without a leading zero and with no '$'
     * signs; "AB12" matches, while "ab12", "A01" and "$A$1" do not. The numeric range of the
     * letters is checked separately in parseCellRef.
     */
    public static final Pattern CELL_REFERENCE_PATTERN =
        Pattern.compile("[A-Z]{1,3}[1-9][0-9]{0,6}");
    /**
     * Matches a whole formula body that is one operand, or two operands joined by one of + - * /,
     * with spaces allowed around them. Groups 1 and 3 hold the operands (cell references with
     * optional '$' or decimal literals) and group 2 the operator; for "$A$1 * 2.5" they are
     * "$A$1", "*" and "2.5", and for "B3" group 2 is null.
     */
    public static final Pattern SIMPLE_FORMULA_PATTERN = Pattern.compile(
        " *(" + "(?:\\$?[A-Z]{1,3}\\$?[1-9][0-9]{0,6}|" + SIMPLE_DECIMAL_PATTERN.pattern() + ")" + ") *" +
        "(?:([+*/-]) *(" + "(?:\\$?[A-Z]{1,3}\\$?[1-9][0-9]{0,6}|" + SIMPLE_DECIMAL_PATTERN.pattern() +
        ")" + ") *)?");

    /**
     * Builds a fresh IOException with one fixed message. Almost every check in this class throws
     * it, and apply and buildSheetsJson also turn JSON and argument errors into it, so callers see
     * a single failure kind for rejected input.
     */
    public static IOException unsafe() {
        return new IOException("Spreadsheet document is not safely editable");
    }

    /**
     * Returns only the parts that change, keyed by part path; the input map is read but not
     * written here, and an empty result means no edit changed anything. Each edit needs an "id" of
     * the form "sheetId:address" and may carry text, bold, italic, underline, size and align. Any
     * invalid edit aborts the whole call with the unsafe() exception, so no partial result is
     * returned.
     */
    public static Map<String, byte[]> apply(Map<String, byte[]> parts, JSONArray edits) throws IOException {
        try {
            WorkbookPackage workbook = new WorkbookPackage(parts, false);
            List<ExcelSheetEntry> sheets = workbook.sheetInfos;
            Document workbookXml = workbook.workbookXml;
            // A null edit list is rejected rather than treated as empty.
            if (edits == null)
                throw unsafe();
            Map<String, byte[]> updated = new LinkedHashMap<>();
            HashSet<String> seenIds = new HashSet<>();
            HashSet<String> spillPaths = new HashSet<>();
            Map<String, List<JSONObject>> editsBySheet = new LinkedHashMap<>();
            for (int i = 0; i < edits.length(); i++) {
                JSONObject edit = edits.getJSONObject(i);
                String id = edit.getString("id");
                // Duplicate ids are rejected so two edits cannot compete for one cell; seenIds
                // later also serves as the set of edited cells that isCachedFormulaValid consults.
                if (!seenIds.add(id))
                    throw unsafe();
                int separator = id.indexOf(':');
                // A separator at index 0 or a missing one (-1) both fail, so the sheet part of the
                // id is never empty.
                if (separator < 1)
                    throw unsafe();
                String sheetId = id.substring(0, separator);
                if (!workbook.sheetInfosByPath.containsKey(sheetId))
                    throw unsafe();
                // Edits are grouped per sheet, keeping their input order, so each sheet is visited
                // once and its edits run in sequence.
                editsBySheet.computeIfAbsent(sheetId, key -> new ArrayList<>()).add(edit);
            }
            boolean cacheCleanupNeeded = false;
            for (ExcelSheetEntry sheetInfo : sheets) {
                // Every sheet is loaded, even one without edits, because its hasSpill state feeds
                // spillPaths, which the cache cleanup below reads.
                SheetRowValidator sheet = workbook.loadSheet(sheetInfo, true);
                if (sheet.hasSpill)
                    spillPaths.add(sheetInfo.path);
                for (JSONObject edit : editsBySheet.getOrDefault(sheetInfo.id, Collections.emptyList())) {
                    // The editability check runs per edit, so a sheet that receives no edits is
                    // never rejected here.
                    if (!workbook.canEdit(sheet))
                        throw unsafe();
                    String id = edit.getString("id");
                    String address = id.substring(id.indexOf(':') + 1);
                    // parseCellRef rejects addresses outside A1..XFD1048576 and lowercase or '$'
                    // forms before any DOM lookup.
                    int[] coordinates = parseCellRef(address);
                    // Editing a covered cell inside a merge is refused; the merge's top-left cell
                    // stays editable (see isInsideMergedCell).
                    if (isInsideMergedCell(sheet, coordinates))
                        throw unsafe();
                    Element cell = (Element) sheet.cellsByRef.get(address);
                    boolean textChanged = edit.has("text");
                    boolean formatChanged = edit.has("bold") || edit.has("italic")
                        || edit.has("underline") || edit.has("size") || edit.has("align");
                    // An edit that names a cell but carries none of the known keys is skipped and
                    // changes nothing.
                    if (!textChanged && !formatChanged)
                        continue;
                    if (cell == null) {
                        // For a missing cell, an edit whose only change is empty text is a no-op,
                        // so no empty cell element is created; a format change or non-empty text
                        // creates the cell.
                        if (!formatChanged && !(textChanged && !edit.getString("text").isEmpty()))
                            continue;
                        cell = getOrCreateCell(sheet, address, coordinates);
                    }
                    if (textChanged) {
                        String text = edit.getString("text");
                        validateXmlText(text);
                        // The current JSON view decides editability exactly as the editor saw it,
                        // so formula cells and unusual types have textEditable false.
                        JSONObject current = cellToJson(workbook, sheet, cell, address, coordinates);
                        // Text that cannot be edited may still be sent back unchanged; for example
                        // a formula cell shown as "=A1+1" accepts text "=A1+1" but rejects any
                        // other value.
                        if (!current.getBoolean("textEditable")) {
                            if (!text.equals(current.getString("text")))
                                throw unsafe();
                        } else if (!text.equals(current.getString("text"))) {
                            setCellValue(sheet, cell, text);
                            // hasSpillRows serves here as the sheet's changed flag, read after the
                            // loop to decide whether the sheet is serialized. A text change also
                            // marks that formula caches across the workbook need checking.
                            sheet.hasSpillRows = true;
                            cacheCleanupNeeded = true;
                        }
                    }
                    // applyStyleEdits returns true only when the cell's s attribute was rewritten,
                    // which also marks the sheet for serialization.
                    if (formatChanged && applyStyleEdits(workbook, cell, edit))
                        sheet.hasSpillRows = true;
                }
                if (sheet.hasSpillRows)
                    updated.put(sheet.partName, serializeDocument(sheet.sheetDocument));
            }
            workbook.loadSharedStrings();
            // The cleanup runs when at least one cell's text changed, since a formula on any sheet
            // may read that cell.
            if (cacheCleanupNeeded) {
                // Loaded sheet state and shared strings are cleared, and each sheet is re-parsed
                // from its newest bytes: the updated copy if one was produced above, otherwise the
                // original part.
                workbook.loadedSheets.clear();
                workbook.sheetsById.clear();
                workbook.sharedStringsByIndex.clear();
                int count = sheets.size();
                for (int i = 0; i < count; i++) {
                    ExcelSheetEntry sheetInfo = sheets.get(i);
                    // Chart sheets hold no cell formulas and are skipped.
                    if (sheetInfo.chartSheet)
                        continue;
                    Document document = parseXml(updated.getOrDefault(sheetInfo.path, parts.get(sheetInfo.path)));
                    // Only sheets recorded in spillPaths get a dependency validator; for every
                    // other sheet it is null, simpleSheet is false, and each cached formula value
                    // is removed.
                    SheetRowValidator dependencySheet = spillPaths.contains(sheetInfo.path)
                        ? new SheetRowValidator(sheetInfo.index, sheetInfo.name, sheetInfo.path, document,
                                sheetInfo.hidden, false)
                        : null;
                    // Cached values can survive only on a sheet that also passes isSimpleSheet.
                    boolean simpleSheet = dependencySheet != null && isSimpleSheet(document);
                    Element sheetData = getSingleChild("sheetData", document.getDocumentElement());
                    boolean documentChanged = false;
                    for (Element row : getChildElements("row", sheetData)) {
                        for (Element cell : getChildElements("c", row)) {
                            // Cells for which the validator resolves no reference are left as they
                            // are.
                            if (dependencySheet != null && dependencySheet.getCellReference(cell) == null)
                                continue;
                            Element formula = getSingleChild("f", cell);
                            if (formula == null)
                                continue;
                            Element value = getSingleChild("v", cell);
                            // A formula cell keeps its <v> only when the sheet is simple and the
                            // cached number still matches a recomputation from unedited operands;
                            // otherwise the <v> is dropped and the formula itself stays.
                            if (value != null && (!simpleSheet
                                    || !isCachedFormulaValid(dependencySheet, seenIds, cell, formula, value))) {
                                cell.removeChild(value);
                                documentChanged = true;
                            }
                        }
                    }
                    if (documentChanged)
                        updated.put(sheetInfo.path, serializeDocument(document));
                }
                // Formula caches were removed, so the workbook is recalculated when it is opened.
                Element calcPr = getSingleChild("calcPr", workbookXml.getDocumentElement());
                // calcPr is created when absent and placed ahead of the first listed later
                // workbook child, or appended when none exists, keeping the workbook's child
                // order.
                if (calcPr == null) {
                    calcPr = createSpreadsheetElement(workbookXml, "calcPr");
                    insertChildBefore(workbookXml.getDocumentElement(), calcPr,
                        "oleSize", "customWorkbookViews", "pivotCaches", "smartTagPr", "smartTagTypes",
                        "webPublishing", "fileRecoveryPr", "webPublishObjects", "extLst");
                }
                // The workbook part is rewritten in this branch even when no formula cache was
                // actually removed.
                calcPr.setAttribute("fullCalcOnLoad", "1");
                calcPr.setAttribute("forceFullCalc", "1");
                calcPr.setAttribute("calcMode", "auto");
                updated.put("xl/workbook.xml", serializeDocument(workbookXml));
            }
            // flagged is set by applyStyleEdits whenever a cell's style index changed, so the
            // styles part is written once after all sheets, however many cells were restyled.
            if (workbook.flagged)
                updated.put(workbook.stylesPath, serializeDocument(workbook.stylesDocument));
            return updated;
        } catch (JSONException | IllegalArgumentException exception) {
            throw unsafe();
        }
    }

    /**
     * Returns NaN instead of throwing, so callers can compare without try blocks: "2.5" gives 2.5,
     * while "abc", a string over 32 characters, or "1e999" (which parses to infinity) give NaN.
     * Since NaN equals nothing, a NaN operand makes isCachedFormulaValid fail.
     */
    public static double parseFiniteNumber(String value) {
        if (value.length() > 32 || !SIMPLE_DECIMAL_PATTERN.matcher(value).matches())
            return Double.NaN;
        double result = Double.parseDouble(value);
        return Double.isFinite(result) ? result : Double.NaN;
    }

    /**
     * The formula must be a single text node of at most 96 characters matching
     * SIMPLE_FORMULA_PATTERN on a plain number cell that was not edited, and the recomputed double
     * must equal the cached number exactly. Example: "A1*2" with unedited A1 holding 3 and cached
     * "6" gives 6 == 6, so true; if A1 was edited its operand is NaN and the result false.
     */
    public static boolean isCachedFormulaValid(SheetRowValidator sheet, HashSet<String> editedIds, Element cell,
                                               Element formula, Element value) throws IOException {
        // Keeps the cached value of a single-operator arithmetic formula when its
        // unedited operands still produce exactly that value.
        if (!isPlainNumberCell(cell) || editedIds.contains(sheet.sheetName + ":" + sheet.getCellReference(cell))
            || formula.getFirstChild() == null
            || formula.getFirstChild().getNodeType() != Node.TEXT_NODE
            || formula.getFirstChild().getNextSibling() != null) {
            // Formulas with child elements or several text nodes, and formulas on string, boolean
            // or metadata cells, lose their cache.
            return false;
        }
        String source = formula.getFirstChild().getNodeValue();
        if (source.length() > 96)
            return false;
        Matcher matcher = SIMPLE_FORMULA_PATTERN.matcher(source);
        if (!matcher.matches())
            return false;
        // Operand 1 is always present; with no operator the formula is that operand alone, so "B3"
        // keeps its cache only if it equals B3's value.
        double accumulator = resolveOperand(sheet, editedIds, matcher.group(1));
        if (matcher.group(2) != null) {
            double right = resolveOperand(sheet, editedIds, matcher.group(3));
            // Plain double arithmetic; division by zero yields infinity or NaN, which the finite
            // check below turns into false.
            switch (matcher.group(2).charAt(0)) {
                case '+':
                    accumulator += right;
                    break;
                case '-':
                    accumulator -= right;
                    break;
                case '*':
                    accumulator *= right;
                    break;
                case '/':
                    accumulator /= right;
                    break;
                default:
                    return false;
            }
        }
        // Exact double equality: a cached "0.30000000000000004" matches A1+A2 holding 0.1 and 0.2,
        // while a cache stored as "0.3" does not, and that value is then dropped.
        return Double.isFinite(accumulator) && accumulator == parseFiniteNumber(value.getTextContent());
    }

    /**
     * Turns a formula operand into a number or NaN. Operands starting with '$' or an uppercase
     * letter are cell references on the same sheet with every '$' removed; anything else must be a
     * decimal literal.
     */
    public static double resolveOperand(SheetRowValidator sheet, HashSet<String> editedIds, String operand)
        throws IOException {
        if (operand.charAt(0) == '$' || operand.charAt(0) >= 'A' && operand.charAt(0) <= 'Z') {
            String address = operand.replace("$", "");
            // An edited cell has no trustworthy cached value.
            if (editedIds.contains(sheet.sheetName + ":" + address))
                return Double.NaN;
            Element referenced = (Element) sheet.cellsByRef.get(address);
            // The cell found must carry that literal r attribute, be a plain number cell and have
            // no formula of its own, so a formula that reads another formula cell yields NaN and
            // its cache is dropped.
            if (referenced == null || !address.equals(referenced.getAttribute("r"))
                || !isPlainNumberCell(referenced) || getSingleChild("f", referenced) != null) {
                return Double.NaN;
            }
            Element value = getSingleChild("v", referenced);
            // A referenced cell without <v> gives NaN rather than 0, so the check fails.
            return value == null ? Double.NaN : parseFiniteNumber(value.getTextContent());
        }
        return parseFiniteNumber(operand);
    }

    /**
     * A cell counts as a plain number when t is absent or "n" and it has neither a cm nor a vm
     * attribute; shared string, inline, boolean, error and formula-string cells do not.
     */
    public static boolean isPlainNumberCell(Element cell) {
        String type = cell.getAttribute("t");
        return (type.isEmpty() || "n".equals(type)) && !cell.hasAttribute("cm")
            && !cell.hasAttribute("vm");
    }

    /** Serialize a DOM Document to UTF-8 XML bytes. */
    public static byte[] serializeDocument(Document document) throws IOException {
        // Each hardening option is set in its own try block, so a TransformerFactory that rejects
        // one still serializes.
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            try {
                factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            } catch (Exception ignored) {
            }
            try {
                factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
            } catch (IllegalArgumentException ignored) {
            }
            try {
                factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", "");
            } catch (IllegalArgumentException ignored) {
            }
            Transformer transformer = factory.newTransformer();
            // No indentation is added, so whitespace inside text nodes stays as parsed; the bytes
            // then pass through OfficeEditorXmlEncoding.finish before being returned.
            transformer.setOutputProperty("encoding", "UTF-8");
            transformer.setOutputProperty("indent", "no");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(document), new StreamResult(output));
            return OfficeEditorXmlEncoding.finish(output.toByteArray());
        } catch (Exception exception) {
            throw unsafe();
        }
    }

    /**
     * Rejects text longer than 32767 UTF-16 units, or holding a code point outside the XML 1.0
     * character ranges: tab, line feed, carriage return, U+0020-U+D7FF, U+E000-U+FFFD and
     * U+10000-U+10FFFF. An unpaired surrogate comes back from codePointAt as itself and fails, as
     * do U+0000, U+FFFE and U+FFFF.
     */
    public static void validateXmlText(String value) throws IOException {
        if (value.length() > 32767)
            throw unsafe();
        for (int i = 0; i < value.length();) {
            int codePoint = value.codePointAt(i);
            boolean valid = codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD
                || codePoint >= 0x20 && codePoint <= 0xD7FF
                || codePoint >= 0xE000 && codePoint <= 0xFFFD
                || codePoint >= 0x10000 && codePoint <= 0x10FFFF;
            if (!valid)
                throw unsafe();
            // Advances by two for a supplementary character, so its low surrogate is not checked
            // on its own.
            i += Character.charCount(codePoint);
        }
    }

    /**
     * Resolves the cell's s attribute to an entry of workbook.xfList, using index 0 when s is
     * absent; a non-digit s or one at or past the list end throws. Example: s="3" with four xfs
     * returns the fourth, with three it fails.
     */
    public static Element getCellStyleXf(WorkbookPackage workbook, Element cell) throws IOException {
        int styleIndex = cell.hasAttribute("s")
            ? parseBoundedInt(cell.getAttribute("s"), 0, Integer.MAX_VALUE)
            : 0;
        List<Element> xfs = workbook.xfList;
        if (styleIndex >= xfs.size())
            throw unsafe();
        return xfs.get(styleIndex);
    }

    /**
     * Same lookup for an xf's fontId into workbook.fontList, with 0 as the default.
     */
    public static Element getFontElement(WorkbookPackage workbook, Element xf) throws IOException {
        int fontIndex = xf.hasAttribute("fontId")
            ? parseBoundedInt(xf.getAttribute("fontId"), 0, Integer.MAX_VALUE)
            : 0;
        List<Element> fonts = workbook.fontList;
        if (fontIndex >= fonts.size())
            throw unsafe();
        return fonts.get(fontIndex);
    }

    /**
     * True when the sheet's single <cols> has a <col> child in the same namespace carrying a style
     * attribute; the result is handed to DisplayTextFormatter when conditional formats are parsed.
     */
    public static boolean hasColumnStyles(SheetRowValidator sheet) throws IOException {
        Element cols = getSingleChild("cols", sheet.sheetDocument.getDocumentElement());
        if (cols != null) {
            for (Node child = cols.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element && "col".equals(child.getLocalName())
                        && cols.getNamespaceURI().equals(child.getNamespaceURI())
                        && ((Element) child).hasAttribute("style")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Never edits the xf or font a cell currently uses, since other cells may share them: it works
     * on deep clones, then reuses an existing identical record or appends the clone and updates
     * the count attribute. Returns true only when the cell ends up with a new s value; a request
     * matching the current style returns false and leaves the DOM alone.
     */
    public static boolean applyStyleEdits(WorkbookPackage workbook, Element cell, JSONObject edit)
        throws IOException, JSONException {
        Document styles = workbook.stylesDocument;
        // Formatting requires a styles part and no alternate content in it; cellToJson and
        // buildSheetsJson report the same condition as formatEditable.
        boolean safeStyles = styles != null && !workbook.hasAlternateContent;
        if (!safeStyles)
            throw unsafe();
        Element sourceXf = getCellStyleXf(workbook, cell);
        Element sourceFont = getFontElement(workbook, sourceXf);
        Element targetXf = (Element) sourceXf.cloneNode(true);
        Element targetFont = (Element) sourceFont.cloneNode(true);
        boolean changed = false;
        for (String property : new String[] { "bold", "italic", "underline" }) {
            if (!edit.has(property))
                continue;
            Object raw = edit.get(property);
            // Only JSON booleans are accepted; strings such as "true" or numbers are rejected
            // rather than coerced.
            if (!(raw instanceof Boolean))
                throw unsafe();
            boolean enabled = (Boolean) raw;
            String elementName = "bold".equals(property) ? "b" : "italic".equals(property) ? "i" : "u";
            Element toggle = getSingleChild(elementName, targetFont);
            // isEnabled treats a missing element as off and a <b/> without val as on, so asking
            // for a state already in effect leaves the font unchanged.
            if (isEnabled(toggle) == enabled)
                continue;
            if (toggle == null) {
                toggle = createSpreadsheetElement(styles, elementName);
                targetFont.appendChild(toggle);
            }
            // Underline uses the values single and none, bold and italic use 1 and 0; an existing
            // element keeps its position and only its val is rewritten.
            toggle.setAttribute("val", "u".equals(elementName) ? (enabled ? "single" : "none")
                : (enabled ? "1" : "0"));
            changed = true;
        }
        if (edit.has("size")) {
            Object raw = edit.get("size");
            if (!(raw instanceof Number))
                throw unsafe();
            // Allowed sizes are finite numbers from 1 to 409 inclusive; 0.5 or 410 throw.
            double number = ((Number) raw).doubleValue();
            if (!Double.isFinite(number) || number < 1 || number > 409)
                throw unsafe();
            // BigDecimal.valueOf takes the shortest decimal form of the double, then trailing
            // zeros are stripped: 11.50 becomes "11.5", and 10.0 becomes 1E+1, which toPlainString
            // writes as "10".
            BigDecimal size = BigDecimal.valueOf(number);
            if (size.signum() == 0)
                size = new BigDecimal(BigInteger.ZERO, 0);
            else
                size = size.stripTrailingZeros();
            String serialized = size.toPlainString();
            Element sizeElement = getSingleChild("sz", targetFont);
            boolean sameSize = false;
            if (sizeElement != null) {
                // Sizes are compared by value, so a stored "12.0" equals a requested 12 and
                // nothing changes; an unparsable stored value counts as different and is
                // overwritten.
                try {
                    sameSize = new BigDecimal(sizeElement.getAttribute("val"))
                        .compareTo(new BigDecimal(serialized)) == 0;
                } catch (NumberFormatException ignored) {
                }
            }
            if (!sameSize) {
                if (sizeElement == null) {
                    sizeElement = createSpreadsheetElement(styles, "sz");
                    targetFont.appendChild(sizeElement);
                }
                sizeElement.setAttribute("val", serialized);
                changed = true;
            }
        }
        if (changed) {
            // The clone is compared with every existing font by isEqualNode, which compares names,
            // attributes and children, so an identical record is reused instead of added. Example:
            // with five fonts and no match the clone becomes index 5 and count becomes "6".
            int fontIndex = -1;
            List<Element> fonts = workbook.fontList;
            for (int i = 0; i < fonts.size(); i++) {
                if (fonts.get(i).isEqualNode(targetFont)) {
                    fontIndex = i;
                    break;
                }
            }
            if (fontIndex < 0) {
                fontIndex = fonts.size();
                Element fontsElement = workbook.fontsElement;
                // fontList and the fonts element are updated together so later lookups in the same
                // apply call see the new font.
                fontsElement.appendChild(targetFont);
                fonts.add(targetFont);
                fontsElement.setAttribute("count", Integer.toString(fontIndex + 1));
            }
            targetXf.setAttribute("fontId", Integer.toString(fontIndex));
            targetXf.setAttribute("applyFont", "1");
        }
        if (edit.has("align")) {
            // getString throws a JSONException for a non-string align, which apply turns into
            // unsafe().
            String horizontal = edit.getString("align");
            if (!"left".equals(horizontal) && !"center".equals(horizontal)
                && !"right".equals(horizontal) && !"justify".equals(horizontal)
                && !"distributed".equals(horizontal)) {
                throw unsafe();
            }
            Element alignment = getSingleChild("alignment", targetXf);
            // An xf without <alignment> counts as left aligned, so requesting "left" on it changes
            // nothing; an <alignment> without horizontal yields "", which differs from every
            // allowed value, so it is always rewritten.
            String current = alignment == null ? "left" : alignment.getAttribute("horizontal");
            if (!horizontal.equals(current)) {
                if (alignment == null) {
                    alignment = createSpreadsheetElement(styles, "alignment");
                    // The new element goes before protection or extLst, following the xf child
                    // order.
                    insertChildBefore(targetXf, alignment, "protection", "extLst");
                }
                alignment.setAttribute("horizontal", horizontal);
                targetXf.setAttribute("applyAlignment", "1");
                changed = true;
            }
        }
        if (!changed)
            return false;
        // Same reuse-or-append rule as for fonts, applied to cellXfs; if bolding makes the clone
        // equal to xf 7, the cell simply gets s="7" and nothing is appended.
        int xfIndex = -1;
        List<Element> xfs = workbook.xfList;
        for (int i = 0; i < xfs.size(); i++) {
            if (xfs.get(i).isEqualNode(targetXf)) {
                xfIndex = i;
                break;
            }
        }
        if (xfIndex < 0) {
            xfIndex = xfs.size();
            Element cellXfs = workbook.cellXfsElement;
            cellXfs.appendChild(targetXf);
            xfs.add(targetXf);
            cellXfs.setAttribute("count", Integer.toString(xfIndex + 1));
        }
        cell.setAttribute("s", Integer.toString(xfIndex));
        // Marks the styles part for serialization at the end of apply.
        workbook.flagged = true;
        return true;
    }

    /**
     * Converts zero-based coordinates to an A1 address with bijective base-26 letters. Example:
     * (0, 27) starts with value 28; after the decrement 27 % 26 gives 'B' and 27 / 26 = 1; the
     * next pass gives 'A'; reversing "BA" and appending row 1 yields "AB1".
     */
    public static String toCellAddress(int rowIndex, int columnIndex) {
        StringBuilder column = new StringBuilder();
        int value = columnIndex + 1;
        while (value > 0) {
            value -= 1;
            column.append((char) ('A' + value % 26));
            value /= 26;
        }
        return column.reverse().append(rowIndex + 1).toString();
    }

    /**
     * Inverse of toCellAddress: "AB12" gives column 1 * 26 + 2 = 28 and row 12, returned
     * zero-based as {11, 27}. Rows must be 1..1048576 and columns 1..16384, so "XFE1" throws.
     */
    public static int[] parseCellRef(String ref) throws IOException {
        if (ref == null || !CELL_REFERENCE_PATTERN.matcher(ref).matches())
            throw unsafe();
        int index = 0;
        int column = 0;
        while (index < ref.length() && ref.charAt(index) >= 'A' && ref.charAt(index) <= 'Z')
            column = column * 26 + ref.charAt(index++) - 'A' + 1;
        if (column < 1 || column > MAX_DIMENSION)
            throw unsafe();
        return new int[] { parseBoundedInt(ref.substring(index), 1, MAX_ROW_NUMBER) - 1, column - 1 };
    }

    /**
     * True when the coordinate lies inside a merge range but is not its top-left cell. For A1:B2,
     * (1, 1) returns true and (0, 0) false. Malformed or reversed ranges throw even when they do
     * not contain the coordinate, and a sheet without <mergeCells> returns false.
     */
    public static boolean isInsideMergedCell(SheetRowValidator sheet, int[] coordinate)
        throws IOException {
        Element mergeCells = getSingleChild("mergeCells", sheet.sheetDocument.getDocumentElement());
        for (Element mergeCell : getChildElements("mergeCell", mergeCells)) {
            String[] refs = mergeCell.getAttribute("ref").split(":", -1);
            if (refs.length != 2)
                throw unsafe();
            int[] first = parseCellRef(refs[0]);
            int[] last = parseCellRef(refs[1]);
            if (first[0] > last[0] || first[1] > last[1])
                throw unsafe();
            if (coordinate[0] >= first[0] && coordinate[0] <= last[0]
                && coordinate[1] >= first[1] && coordinate[1] <= last[1]
                && (coordinate[0] != first[0] || coordinate[1] != first[1]))
                return true;
        }
        return false;
    }

    /**
     * Accepts the type under both the transitional and the strict base URI, so name "drawing"
     * matches either prefix followed by "drawing".
     */
    public static boolean isRelationshipType(String type, String name) {
        return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/".concat(name).equals(type)
            || "http://purl.oclc.org/ooxml/officeDocument/relationships/".concat(name).equals(type);
    }

    /**
     * Reads a child element's trimmed text as a bounded integer, returning 0 when the child is
     * absent; text that is not all digits or lies outside 0..maximum throws.
     */
    public static int childInt(Element parent, String localName, int maximum) throws IOException {
        Element child = getSingleChild(localName, parent);
        if (child == null)
            return 0;
        return parseBoundedInt(child.getTextContent().trim(), 0, maximum);
    }

    /**
     * A missing child gives 0 pixels; otherwise its text is converted from EMUs by emuToPixels.
     */
    public static double childEmuPixels(String localName, Element parent) throws IOException {
        Element child = getSingleChild(localName, parent);
        if (child == null)
            return 0.0;
        return emuToPixels(child.getTextContent());
    }

    /**
     * Strict boolean: empty (absent), "0" and "false" are false, "1" and "true" are true, and
     * anything else, including "TRUE", throws. getBooleanAttribute is the lenient counterpart.
     */
    public static boolean parseBooleanAttribute(String name, Element element) throws IOException {
        String value = element.getAttribute(name);
        if (value.isEmpty() || "0".equals(value) || "false".equals(value))
            return false;
        if (!"1".equals(value) && !"true".equals(value))
            throw unsafe();
        return true;
    }

    /**
     * A worksheet counts as simple only when every top-level element is in the root's namespace
     * and is one of the listed parts; anything else, such as mergeCells, conditionalFormatting or
     * tableParts, makes it non-simple, and apply then drops all of its formula caches.
     */
    public static boolean isSimpleSheet(Document document) {
        Element root = document.getDocumentElement();
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (!(child instanceof Element))
                continue;
            if (!root.getNamespaceURI().equals(child.getNamespaceURI()))
                return false;
            switch (child.getLocalName()) {
                case "sheetViews":
                case "sheetFormatPr":
                case "printOptions":
                case "dimension":
                case "sheetProtection":
                case "pageMargins":
                case "cols":
                case "rowBreaks":
                case "colBreaks":
                case "pageSetup":
                case "sheetData":
                case "headerFooter":
                case "legacyDrawing":
                case "drawing":
                case "sheetPr":
                    break;
                default:
                    return false;
            }
        }
        // Shared and array formulas carry attributes on <f>.
        NodeList formulas = root.getElementsByTagNameNS(root.getNamespaceURI(), "f");
        int count = formulas.getLength();
        for (int i = 0; i < count; i++) {
            if (formulas.item(i).hasAttributes())
                return false;
        }
        return true;
    }

    /**
     * Returns the parsed DrawingML theme or null: null for a missing path, a missing or larger
     * than 128 KiB part, a root other than theme in a DrawingML main namespace, or any parse
     * failure. Memory failures are rethrown so the budget still stops the caller.
     */
    public static Document parseThemeDocument(String themePath, Map<String, byte[]> parts) throws IOException {
        byte[] bytes = themePath != null && !themePath.isEmpty() ? parts.get(themePath) : null;
        if (bytes == null || bytes.length > 131072)
            return null;
        try {
            Document document = parseXml(bytes);
            Element root = document.getDocumentElement();
            if ("theme".equals(root.getLocalName())) {
                if (!"http://schemas.openxmlformats.org/drawingml/2006/main".equals(root.getNamespaceURI())
                        && !"http://purl.oclc.org/ooxml/drawingml/main".equals(root.getNamespaceURI())) {
                    return null;
                }
                return document;
            }
        } catch (OfficeEditorDocumentStore.EditorMemoryException | DocumentMemoryGuardException memoryFailure) {
            throw memoryFailure;
        } catch (IOException | RuntimeException ignored) {
        }
        return null;
    }

    /**
     * Gives the cell's value as text before number formatting: the shared string for t="s", the
     * concatenated runs for inline strings, TRUE or FALSE for booleans, and the raw <v> text
     * otherwise; a cell without a value gives "".
     */
    public static String cellText(WorkbookPackage workbook, Element cell) throws IOException {
        Element value = getSingleChild("v", cell);
        String type = cell.getAttribute("t");
        if ("s".equals(type)) {
            if (value == null)
                throw unsafe();
            // The index is looked up in sharedStringsByIndex; an index with no entry throws
            // instead of yielding empty text.
            int index = parseBoundedInt(value.getTextContent(), 0, Integer.MAX_VALUE);
            String shared = workbook.sharedStringsByIndex.get(index);
            if (shared == null)
                throw unsafe();
            return shared;
        }
        if ("inlineStr".equals(type)) {
            Element inline = getSingleChild("is", cell);
            if (inline != null) {
                StringBuilder text = new StringBuilder();
                // Plain <t> and the <t> of each rich-text run <r> are joined in order; rPh and
                // phoneticPr children are skipped, and any other child throws. An inlineStr cell
                // without <is> falls through and gives "".
                for (Element child : getChildElements(null, inline)) {
                    if ("t".equals(child.getLocalName())) {
                        text.append(child.getTextContent());
                        continue;
                    }
                    if ("r".equals(child.getLocalName())) {
                        Element run = getSingleChild("t", child);
                        if (run != null)
                            text.append(run.getTextContent());
                        continue;
                    }
                    if (!"rPh".equals(child.getLocalName()) && !"phoneticPr".equals(child.getLocalName()))
                        throw unsafe();
                }
                return text.toString();
            }
        } else {
            // Boolean values must be exactly "1" or "0"; "2" throws.
            if ("b".equals(type) && value != null) {
                if ("1".equals(value.getTextContent()))
                    return "TRUE";
                if (!"0".equals(value.getTextContent()))
                    throw unsafe();
                return "FALSE";
            }
            if (value != null)
                return value.getTextContent();
        }
        return "";
    }

    /**
     * Replaces the cell's value, keeping its type where possible; apply only calls this for
     * text-editable cells, which have no <f>, so no formula is touched. Existing <v> and <is> are
     * removed first so the new value never sits next to an old one.
     */
    public static void setCellValue(SheetRowValidator sheet, Element cell, String text) throws IOException {
        Document document = sheet.sheetDocument;
        String type = cell.getAttribute("t");
        for (String name : new String[] { "v", "is" }) {
            Element existing = getSingleChild(name, cell);
            if (existing != null)
                cell.removeChild(existing);
        }
        // Empty text leaves a cell with no value and no t, keeping its style attribute.
        if (text.isEmpty()) {
            cell.removeAttribute("t");
            return;
        }
        // A typed cell (t other than n) or text that is not a plain decimal stays or becomes text:
        // "42" sent to a shared-string cell is stored as the inline string "42", and "abc" sent to
        // a number cell becomes inline text. Only a boolean cell receiving exactly TRUE or FALSE
        // stays boolean.
        if (!type.isEmpty() && !"n".equals(type) || !SIMPLE_DECIMAL_PATTERN.matcher(text).matches()) {
            if ("b".equals(type) && ("TRUE".equals(text) || "FALSE".equals(text))) {
                cell.setAttribute("t", "b");
                Element value = createSpreadsheetElement(document, "v");
                value.setTextContent("TRUE".equals(text) ? "1" : "0");
                insertChildBefore(cell, value, "extLst");
                return;
            }
            cell.setAttribute("t", "inlineStr");
            Element inline = createSpreadsheetElement(document, "is");
            Element inlineText = createSpreadsheetElement(document, "t");
            // xml:space="preserve" keeps leading and trailing spaces and line breaks in the stored
            // text.
            inlineText.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve");
            inlineText.setTextContent(text);
            inline.appendChild(inlineText);
            insertChildBefore(cell, inline, "extLst");
            return;
        }
        // A decimal that overflows a double, such as "1e400", passes the pattern and BigDecimal
        // but is rejected here.
        try {
            new BigDecimal(text);
            if (!Double.isFinite(Double.parseDouble(text)))
                throw unsafe();
        } catch (NumberFormatException exception) {
            throw unsafe();
        }
        cell.removeAttribute("t");
        Element value = createSpreadsheetElement(document, "v");
        value.setTextContent(text);
        insertChildBefore(cell, value, "extLst");
    }

    /**
     * True for the strict SpreadsheetML namespace only.
     */
    public static boolean requiresStrictReferences(Element element) {
        return "http://purl.oclc.org/ooxml/spreadsheetml/main".equals(element.getNamespaceURI());
    }

    /**
     * Fails when the root's local name differs, or when its namespace is neither the transitional
     * nor the strict SpreadsheetML URI.
     */
    public static void requireSpreadsheetRoot(Document document, String localName) throws IOException {
        Element root = document.getDocumentElement();
        if (!localName.equals(root.getLocalName())
                || !"http://schemas.openxmlformats.org/spreadsheetml/2006/main".equals(root.getNamespaceURI())
                    && !"http://purl.oclc.org/ooxml/spreadsheetml/main".equals(root.getNamespaceURI())) {
            throw unsafe();
        }
    }

    /**
     * New elements copy the root's namespace and prefix, so a sheet rooted at "x:worksheet" gets
     * "x:row" and matches the existing markup.
     */
    public static Element createSpreadsheetElement(Document document, String localName) {
        Element root = document.getDocumentElement();
        String namespace = root.getNamespaceURI();
        String prefix = root.getPrefix();
        return document.createElementNS(namespace, prefix == null ? localName : prefix + ':' + localName);
    }

    /**
     * Creates an empty <c r=address>, creating its <row> when needed, and registers it in
     * cellsByRef. Rows stay ordered by r and cells by column, and rows the loader kept opaque are
     * refused.
     */
    public static Element getOrCreateCell(SheetRowValidator sheet, String address, int[] coordinate)
        throws IOException {
        Set<Integer> spilledRows = sheet.spilledRows;
        Map<String, Element> cells = sheet.cellsByRef;
        Document document = sheet.sheetDocument;
        Element sheetData = sheet.sheetDataElement;
        // Rows kept opaque by the loader cannot take new cells.
        if (spilledRows.contains(coordinate[0]))
            throw unsafe();
        Element row = null;
        for (Element candidate : getChildElements("row", sheetData)) {
            // Every row must have a valid r; a row without it makes the search throw rather than
            // be skipped.
            if (parseBoundedInt(candidate.getAttribute("r"), 1, MAX_ROW_NUMBER) == coordinate[0] + 1) {
                row = candidate;
                break;
            }
        }
        if (row == null) {
            row = createSpreadsheetElement(document, "row");
            row.setAttribute("r", Integer.toString(coordinate[0] + 1));
            Node rowInsertionPoint = null;
            for (Element candidate : getChildElements("row", sheetData)) {
                // The new row goes before the first row with a larger number; insertBefore with
                // null appends it at the end.
                if (parseBoundedInt(candidate.getAttribute("r"), 1, MAX_ROW_NUMBER) > coordinate[0] + 1) {
                    rowInsertionPoint = candidate;
                    break;
                }
            }
            sheetData.insertBefore(row, rowInsertionPoint);
        }
        Element cell = createSpreadsheetElement(document, "c");
        cell.setAttribute("r", address);
        Node insertionPoint = null;
        // Cells at smaller or equal columns are passed over; the first cell to the right becomes
        // the insertion point. Each existing cell must resolve to a reference.
        for (Element candidate : getChildElements("c", row)) {
            String candidateReference = sheet.getCellReference(candidate);
            if (candidateReference == null)
                throw unsafe();
            int[] candidateCoordinate = parseCellRef(candidateReference);
            if (candidateCoordinate[1] <= coordinate[1])
                continue;
            // The following cell must not be one the loader tracks separately.
            if (sheet.cellRefs.containsKey(candidate))
                throw unsafe();
            insertionPoint = candidate;
            break;
        }
        row.insertBefore(cell, insertionPoint);
        cells.put(address, cell);
        Element dimension = getSingleChild("dimension", document.getDocumentElement());
        // Unless the sheet has spill content, the dimension is recomputed as the bounding box of
        // all known cells, including the new one. Example: cells A1 and C3 plus new B5 give rows
        // 0..4 and columns 0..2, so ref "A1:C5".
        if (dimension != null && !sheet.hasSpill) {
            int firstRow = coordinate[0], lastRow = coordinate[0];
            int firstColumn = coordinate[1], lastColumn = coordinate[1];
            for (String reference : cells.keySet()) {
                int[] cellCoordinate = parseCellRef(reference);
                firstRow = Math.min(firstRow, cellCoordinate[0]);
                lastRow = Math.max(lastRow, cellCoordinate[0]);
                firstColumn = Math.min(firstColumn, cellCoordinate[1]);
                lastColumn = Math.max(lastColumn, cellCoordinate[1]);
            }
            dimension.setAttribute("ref", new StringBuilder(toCellAddress(firstRow, firstColumn))
                .append(':').append(toCellAddress(lastRow, lastColumn)).toString());
        }
        return cell;
    }

    /**
     * Editor view: same as describe but with forEditor set, which enables compact cell tuples once
     * the loaded cells reach 50,000.
     */
    public static JSONObject describeForEditor(Map<String, byte[]> parts) throws IOException {
        return buildWorkbookJson(parts, true, null, false, null);
    }

    /**
     * Reads a font toggle such as <b>, <i> or <u>: an absent element is off, a missing or
     * unrecognised val is on, and "0", "false", "off" and "none" are off, so <u val="double"/>
     * counts as underlined.
     */
    public static boolean isEnabled(Element element) {
        if (element == null)
            return false;
        String value = element.getAttribute("val");
        return !"0".equals(value) && !"false".equals(value) && !"off".equals(value)
            && !"none".equals(value);
    }

    /**
     * Read-only description of every sheet using cell objects, never the compact form.
     */
    public static JSONObject describe(Map<String, byte[]> parts) throws IOException {
        return buildWorkbookJson(parts, false, null, false, null);
    }

    /**
     * Lenient boolean: a null element, or any value other than "1" or a case-insensitive "true",
     * gives false without throwing.
     */
    public static boolean getBooleanAttribute(String name, Element element) {
        return element != null
            && ("1".equals(element.getAttribute(name)) || "true".equalsIgnoreCase(element.getAttribute(name)));
    }

    /**
     * Converts the offset child's text with OoxmlShapeGeometry.coordinatePixels at scale 1; a
     * missing child is 0.
     */
    public static int offsetPixels(String localName, Element parent) throws IOException {
        Element child = getSingleChild(localName, parent);
        if (child == null)
            return 0;
        return OoxmlShapeGeometry.coordinatePixels(child.getTextContent(), 1.0F);
    }

    /**
     * Estimates an anchor's pixel size from sheet layout. Width starts from the default column
     * width times the column span plus the end offset minus the start offset, then each <col>
     * range inside the span adds its difference from the default; height adds row differences for
     * rows before the end row. budget[0] is shared across calls and charged per node visited; when
     * it runs out, or a result is not a positive int, null is returned.
     */
    public static ImageSize anchorPixelSize(SheetRowValidator sheet, Element from, Element to, int[] budget)
        throws IOException {
        if (from == null || to == null)
            return null;
        int fromColumn = childInt(from, "col", 16383);
        int toColumn = childInt(to, "col", 16383);
        int fromRow = childInt(from, "row", 1048575);
        int toRow = childInt(to, "row", 1048575);
        // An anchor that ends before it starts has no size.
        if (toColumn < fromColumn || toRow < fromRow)
            return null;
        Element root = sheet.sheetDocument.getDocumentElement();
        Element formatProperties = getSingleChild("sheetFormatPr", root);
        double defaultColumnWidth = getBoundedDoubleAttr(formatProperties, "defaultColWidth", 255.0);
        double defaultRowHeight = getBoundedDoubleAttr(formatProperties, "defaultRowHeight", 409.5);
        int defaultColumnPixels;
        // getBoundedDoubleAttr returns -1 for absent or out-of-range values, which selects the
        // default constants here.
        if (defaultColumnWidth < 0.0) {
            defaultColumnPixels = SSConstant.DEFAULT_COLUMN_WIDTH;
        } else {
            defaultColumnPixels = Math.round(
                (int) (MainConstant.POINT_TO_PIXEL * (defaultColumnWidth * 6.599999904632568)) * 1.1F);
        }
        int defaultRowPixels;
        if (defaultRowHeight < 0.0) {
            defaultRowPixels = 36;
        } else {
            defaultRowPixels = ExceptionFactory.scaledPixels(
                (int) (float) (MainConstant.POINT_TO_PIXEL * defaultRowHeight), 1.25F, 36);
        }
        long width = (long) defaultColumnPixels * (toColumn - fromColumn)
            + offsetPixels("colOff", to) - offsetPixels("colOff", from);
        Element cols = getSingleChild("cols", root);
        Node column = cols == null ? null : cols.getFirstChild();
        int coveredColumn = fromColumn;
        // Column widths that differ from the default adjust the span.
        while (column != null) {
            // Each <cols> child costs one unit of the shared budget, whether it is a <col> or not.
            if (budget[0]-- <= 0)
                return null;
            if (column instanceof Element && "col".equals(column.getLocalName())
                    && root.getNamespaceURI().equals(column.getNamespaceURI())) {
                Element col = (Element) column;
                // Converts the 1-based inclusive min..max range into a zero-based half-open range
                // clipped to [fromColumn, toColumn). Example: fromColumn 1, toColumn 4 with min 2,
                // max 3 gives start 1 and end 3, so two columns are adjusted.
                int start = Math.max(fromColumn, parseBoundedInt(col.getAttribute("min"), 1, 16384) - 1);
                int end = Math.min(toColumn, parseBoundedInt(col.getAttribute("max"), 1, 16384));
                if (start < end) {
                    // A range starting before the columns already counted means <col> ranges
                    // overlap or are out of order, and the size is abandoned.
                    if (start < coveredColumn)
                        return null;
                    double columnWidth = getBoundedDoubleAttr(col, "width", 255.0);
                    int columnPixels = 0;
                    if (!getBooleanAttribute("hidden", col)) {
                        columnPixels = columnWidth < 0.0 ? defaultColumnPixels
                            : (int) (columnWidth * 6.599999904632568 * MainConstant.POINT_TO_PIXEL);
                    }
                    // Hidden columns contribute 0 pixels, so each removes a full default width.
                    // Example: a default of 64 pixels and two 100-pixel columns add 2 * 36 = 72.
                    width = (long) (end - start) * (columnPixels - defaultColumnPixels) + width;
                    coveredColumn = end;
                }
            }
            column = column.getNextSibling();
        }
        // Rows start at the default height; each listed row before toRow then shifts the bottom
        // edge, and also the top edge when it lies before fromRow.
        double rowPixels = defaultRowPixels;
        double top = fromRow * rowPixels + offsetPixels("rowOff", from);
        double bottom = toRow * rowPixels + offsetPixels("rowOff", to);
        for (Node node = sheet.sheetDataElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (budget[0]-- <= 0)
                return null;
            if (!(node instanceof Element) || !"row".equals(node.getLocalName())
                    || !root.getNamespaceURI().equals(node.getNamespaceURI())) {
                continue;
            }
            Element row = (Element) node;
            int rowIndex = parseBoundedInt(row.getAttribute("r"), 1, 1048576) - 1;
            // Rows at or after the end row cannot change the span.
            if (rowIndex >= toRow)
                continue;
            double height = getBoundedDoubleAttr(row, "ht", 409.5);
            float defaultHeight = defaultRowPixels;
            float displayHeight;
            // Hidden rows count as 0 pixels, explicit ht values are scaled and rounded, and other
            // rows keep the default height.
            if (sheet.hiddenRows.contains(rowIndex)) {
                displayHeight = 0.0F;
            } else if (height >= 0.0) {
                displayHeight = Math.round(((float) (MainConstant.POINT_TO_PIXEL * height) * 1.25F));
            } else {
                displayHeight = defaultHeight;
                if (defaultRowHeight >= 0.0) {
                    boolean usedRow = row.hasAttribute("ht") || row.hasAttribute("s")
                        || row.hasAttribute("outlineLevel") || getBooleanAttribute("collapsed", row);
                    for (Node child = row.getFirstChild(); !usedRow && child != null; child = child.getNextSibling()) {
                        if (child instanceof Element && "c".equals(child.getLocalName())
                                && row.getNamespaceURI().equals(child.getNamespaceURI())) {
                            usedRow = true;
                        }
                    }
                    if (usedRow)
                        displayHeight = defaultHeight;
                }
            }
            double delta = displayHeight - defaultHeight;
            bottom += delta;
            if (rowIndex < fromRow)
                top += delta;
        }
        // Both edges are rounded before subtracting; width and height must be at least 1 and fit
        // in an int, otherwise null.
        long height = Math.round(bottom) - Math.round(top);
        if (width > 0L && height > 0L && width <= Integer.MAX_VALUE && height <= Integer.MAX_VALUE)
            return new ImageSize((int) width, (int) height);
        return null;
    }

    /**
     * Returns the chart element inside a graphicFrame's graphic/graphicData, or null when there is
     * none or graphicData names a non-chart URI; an empty uri is accepted, and two chart children
     * throw.
     */
    public static Element findChartElement(Element graphicFrame) throws IOException {
        Element graphicData = getDrawingMlChild("graphicData", getDrawingMlChild("graphic", graphicFrame));
        if (graphicData == null)
            return null;
        String uri = graphicData.getAttribute("uri");
        if (!uri.isEmpty() && !"http://schemas.openxmlformats.org/drawingml/2006/chart".equals(uri)
                && !"http://purl.oclc.org/ooxml/drawingml/chart".equals(uri)) {
            return null;
        }
        Element chart = null;
        NodeList childNodes = graphicData.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node instanceof Element && "chart".equals(node.getLocalName())
                    && ("http://schemas.openxmlformats.org/drawingml/2006/chart".equals(node.getNamespaceURI())
                        || "http://purl.oclc.org/ooxml/drawingml/chart".equals(node.getNamespaceURI()))) {
                if (chart != null)
                    throw unsafe();
                chart = (Element) node;
            }
        }
        return chart;
    }

    /**
     * Makes a streaming pass over the bytes to produce a memory estimate before any DOM is built.
     * It first rejects any byte run spelling <!DOCTYPE or <!ENTITY, then parses with external
     * entity features turned off, giving handler and the estimate cell (starting at 32768) to
     * LimitingXmlHandler and returning its final value.
     */
    public static long estimateParseMemory(byte[] bytes, DefaultHandler handler) throws IOException {
        if (bytes == null || bytes.length == 0)
            throw unsafe();
        // Reject document type and entity declarations; zero bytes are skipped so
        // UTF-16 input is matched as well.
        for (String marker : new String[] { "<!DOCTYPE", "<!ENTITY" }) {
            int matched = 0;
            // A mismatching '<' restarts the match at one character, so "<<!DOCTYPE" is still
            // found; the match is case-sensitive.
            for (byte value : bytes) {
                int current = value & 0xff;
                if (current == 0)
                    continue;
                if (current == marker.charAt(matched)) {
                    matched++;
                    if (matched == marker.length())
                        throw unsafe();
                } else if (current == '<') {
                    matched = 1;
                } else {
                    matched = 0;
                }
            }
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            for (String feature : new String[] { "http://xml.org/sax/features/external-general-entities",
                    "http://xml.org/sax/features/external-parameter-entities",
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd" }) {
                // Unsupported features are ignored; the entity resolver and the byte scan above
                // still apply.
                try {
                    reader.setFeature(feature, false);
                } catch (SAXException ignored) {
                }
            }
            reader.setEntityResolver(new SafeEntityResolver((byte) 2));
            long[] estimate = { 32768L };
            LimitingXmlHandler limitingHandler = new LimitingXmlHandler(handler, estimate);
            reader.setContentHandler(limitingHandler);
            reader.setErrorHandler(limitingHandler);
            reader.parse(new InputSource(new ByteArrayInputStream(bytes)));
            return estimate[0];
        } catch (Exception exception) {
            DocumentReadMemoryGuard guard = EditorMemoryChecks.DOCUMENT_MEMORY_GUARD;
            for (Throwable cause = exception; cause != null; cause = cause.getCause()) {
                if (cause instanceof OfficeEditorDocumentStore.EditorMemoryException)
                    throw (OfficeEditorDocumentStore.EditorMemoryException) cause;
            }
            DocumentReadLimitException limitFailure = DocumentReadLimitException.find(exception);
            if (limitFailure != null)
                throw limitFailure;
            throw unsafe();
        }
    }

    /**
     * Builds a namespace-aware DOM only after estimateParseMemory's result has been charged
     * through EditorMemoryChecks.checkBudget, so an over-budget document fails before the tree
     * exists. Null or empty bytes throw.
     */
    public static Document parseXml(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0)
            throw unsafe();
        DocumentBuilderFactory factory;
        try {
            EditorMemoryChecks.checkBudget(estimateParseMemory(bytes, null));
            factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
        } catch (OfficeEditorDocumentStore.EditorMemoryException | DocumentReadLimitException memoryFailure) {
            throw memoryFailure;
        } catch (Exception exception) {
            throw unsafe();
        }
        // Each feature is optional: a factory that rejects one still parses, with doctype
        // declarations already refused by the byte scan.
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (Exception ignored) {
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
        }
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(new SafeEntityResolver((byte) 1));
            builder.setErrorHandler(new QuietErrorHandler((byte) 0));
            return builder.parse(new ByteArrayInputStream(bytes));
        } catch (OfficeEditorDocumentStore.EditorMemoryException | DocumentReadLimitException memoryFailure) {
            throw memoryFailure;
        } catch (Exception exception) {
            throw unsafe();
        }
    }

    /**
     * With lazySheets only one sheet is loaded: preferredSheetId when given (an unknown id
     * throws), otherwise the workbook view's activeTab if it is a valid index of a visible sheet,
     * then the first visible worksheet, then the first visible sheet of any kind, then sheet 0.
     * Its id becomes activeSheetId for buildSheetsJson, where other sheets appear as unloaded
     * stubs.
     */
    public static JSONObject buildWorkbookJson(Map<String, byte[]> parts, boolean forEditor,
                                               LinkedHashMap<String, EditSnapshot> imageCandidates,
                                               boolean lazySheets, String preferredSheetId)
        throws IOException {
        WorkbookPackage workbook = new WorkbookPackage(parts, !lazySheets);
        String selectedSheetId = null;
        if (lazySheets) {
            ExcelSheetEntry selectedSheet = null;
            if (preferredSheetId != null) {
                selectedSheet = workbook.sheetInfosByPath.get(preferredSheetId);
                if (selectedSheet == null)
                    throw unsafe();
            } else {
                Element bookViews = getSingleChild("bookViews", workbook.workbookXml.getDocumentElement());
                Element workbookView = getSingleChild("workbookView", bookViews);
                List<ExcelSheetEntry> sheets = workbook.sheetInfos;
                if (workbookView != null && workbookView.hasAttribute("activeTab")) {
                    try {
                        // A non-numeric activeTab is ignored and the fallbacks apply;
                        // activeTab="2" naming a hidden sheet also falls back.
                        int tab = Integer.parseInt(workbookView.getAttribute("activeTab"));
                        if (tab >= 0 && tab < sheets.size() && !sheets.get(tab).hidden)
                            selectedSheet = sheets.get(tab);
                    } catch (NumberFormatException ignored) {
                    }
                }
                if (selectedSheet == null) {
                    for (ExcelSheetEntry sheet : sheets) {
                        if (!sheet.hidden && !sheet.chartSheet) {
                            selectedSheet = sheet;
                            break;
                        }
                    }
                }
                if (selectedSheet == null) {
                    for (ExcelSheetEntry sheet : sheets) {
                        if (!sheet.hidden) {
                            selectedSheet = sheet;
                            break;
                        }
                    }
                }
                if (selectedSheet == null)
                    selectedSheet = sheets.get(0);
            }
            workbook.loadSheet(selectedSheet, true);
            selectedSheetId = selectedSheet.id;
        }
        return buildSheetsJson(workbook, forEditor, imageCandidates, selectedSheetId, false);
    }

    /**
     * Builds JSON for every sheet in workbook.sheetInfos, or with prepareOnly only for
     * activeSheetId, in which case cell entries are not stored and null is returned after the same
     * checks and formatting ran. The formatter is created once and cached on the workbook for
     * later calls.
     */
    public static JSONObject buildSheetsJson(WorkbookPackage workbook, boolean forEditor,
                                             LinkedHashMap<String, EditSnapshot> imageCandidates,
                                             String activeSheetId, boolean prepareOnly)
        throws IOException {
        Document stylesDocument = workbook.stylesDocument;
        Map<String, byte[]> workbookParts = workbook.originalParts;
        Map<String, ExcelSheetEntry> sheetInfosByPath = workbook.sheetInfosByPath;
        try {
            boolean activeSheetOnly = activeSheetId != null;
            if (workbook.formatter == null) {
                Document themeDocument = parseThemeDocument(workbook.themePath, workbookParts);
                workbook.formatter = new DisplayFormatter(stylesDocument, themeDocument,
                    getBooleanAttribute("date1904",
                        getSingleChild("workbookPr", workbook.workbookXml.getDocumentElement())));
            }
            long totalCells = 0;
            for (SheetRowValidator loadedSheet : workbook.loadedSheets)
                totalCells += loadedSheet.cellCount;
            // Compact tuples are used for editor output once all loaded sheets together hold
            // 50,000 cells or more; two loaded sheets of 30,000 cells each switch both to
            // compactCells.
            boolean compactLargeWorkbook = forEditor && totalCells >= 50_000;
            JSONArray compactStyles = new JSONArray();
            HashMap<Integer, Integer> compactStyleIds = new HashMap<>();
            // Theme colors are built only when image candidates are collected.
            Map<String, byte[]> themeColors = imageCandidates == null ? null
                : OfficeEditorImageSupport.buildThemeColorMap(new SwitchingFunction((byte) 3, workbook.formatter),
                    true);
            JSONArray sheetsArray = new JSONArray();
            for (ExcelSheetEntry sheetInfo : prepareOnly
                ? Collections.singletonList(sheetInfosByPath.get(activeSheetId)) : workbook.sheetInfos) {
                // A sheet absent from sheetsById is described by a stub with loaded false and no
                // cells.
                SheetRowValidator sheet = workbook.sheetsById.get(sheetInfo.index);
                if (sheet == null) {
                    sheetsArray.put(new JSONObject()
                        .put("id", sheetInfo.id)
                        .put("name", sheetInfo.name)
                        .put("hidden", sheetInfo.hidden)
                        .put("chartSheet", sheetInfo.chartSheet)
                        .put("loaded", false));
                    continue;
                }
                String sheetName = sheet.sheetName;
                String sheetTitle = sheet.title;
                boolean hiddenSheet = sheet.hidden;
                // Charge the memory budget for the cells this sheet will describe.
                if (activeSheetOnly && !prepareOnly) {
                    // The estimate is 320 bytes per compact cell or 1,300 per object cell, so
                    // 10,000 object cells reserve 13,000,000 bytes up front.
                    EditorMemoryChecks.checkBudget(sheet.cellCount * (compactLargeWorkbook ? 320L : 1_300L));
                }
                JSONArray blocksArray = new JSONArray();
                if (sheet.isChartsheet) {
                    JSONObject chartSheetJson = new JSONObject()
                        .put("id", sheetName).put("name", sheetTitle)
                        .put(compactLargeWorkbook ? "compactCells" : "blocks", blocksArray)
                        .put("hidden", hiddenSheet).put("chartSheet", true)
                        .put("editable", false).put("formatEditable", false);
                    // Hidden chart sheets list no images; visible ones list their drawing images,
                    // and chart sheets never have cells.
                    sheetsArray.put(chartSheetJson.put("images", hiddenSheet ? new JSONArray()
                        : collectDrawingImages(workbookParts, sheet, themeColors, imageCandidates)));
                    continue;
                }
                boolean hasColumnStyles = hasColumnStyles(sheet);
                // Conditional formatting is parsed once per sheet; getFormatIndex later maps a
                // cell to an entry of formatTable or returns a negative value.
                ConditionalFormatParser conditionalFormats = ConditionalFormatParser.parseRules(
                    sheet.sheetDocument, workbook.stylesDocument, workbook.formatter, sheet.cellsByRef,
                    new DisplayTextFormatter(workbook, hasColumnStyles, (byte) 4), sheet.cellCount);
                JSONArray conditionalFormatTable = conditionalFormats.formatTable;

                JSONArray rowHeightsArray = new JSONArray();
                int processedCells = 0;
                for (Element row : getChildElements("row", sheet.sheetDataElement)) {
                    int rowNumber = parseBoundedInt(row.getAttribute("r"), 1, MAX_ROW_NUMBER);
                    // OOXML `ht` is measured in points.
                    double rowHeight = row.hasAttribute("ht")
                        ? getBoundedDoubleAttr(row, "ht", 409.5) : -1.0;
                    // A row is hidden when the loader lists it or its ht is exactly 0; hidden rows
                    // are reported with height 0, other rows only when ht is positive.
                    boolean hiddenRow = sheet.hiddenRows.contains(rowNumber - 1) || rowHeight == 0.0;
                    if (hiddenRow)
                        rowHeightsArray.put(new JSONArray().put(rowNumber - 1).put(0));
                    else if (rowHeight > 0.0) {
                        // Example: ht="15" gives 15 * 1.3333333730697632 = 20 as a float, times
                        // 1.25 = 25, so a display height of 25; results below 1 are raised to 1.
                        int displayRowHeight = Math.max(1, Math.round((float) Math.round((float) (rowHeight * 1.3333333730697632) * 1.25F)));
                        rowHeightsArray.put(new JSONArray().put(rowNumber - 1).put(displayRowHeight));
                    }
                    for (Element cell : getChildElements("c", row)) {
                        // The budget is checked at the first cell and then every 256 cells (0,
                        // 256, 512, ...), charging 512 KiB each time.
                        if ((processedCells++ & 255) == 0)
                            EditorMemoryChecks.checkBudget(512 * 1024L);
                        String cellReference = sheet.getCellReference(cell);
                        // Cells with no resolvable reference are left out of the description.
                        if (cellReference == null)
                            continue;
                        int[] coordinate = parseCellRef(cellReference);
                        // A cell whose reference names a different row than its parent <row> is
                        // rejected.
                        if (coordinate[0] != rowNumber - 1)
                            throw unsafe();
                        // hiddenColumns is indexed by zero-based column, which parseCellRef keeps
                        // below 16384.
                        boolean hiddenCell = hiddenRow || sheet.hiddenColumns[coordinate[1]];

                        if (compactLargeWorkbook) {
                            JSONArray compactCell = cellToCompactArray(workbook, sheet, cell, cellReference,
                                coordinate, hiddenCell, compactStyles, compactStyleIds);
                            int formatIndex = conditionalFormats.getFormatIndex(coordinate[0], coordinate[1]);
                            if (formatIndex >= 0) {
                                // The compact tuple has 8 entries, or 9 with displayText; padding
                                // a null when displayText is absent keeps the conditional format
                                // index at position 9 in both cases.
                                if (compactCell.length() == 8)
                                    compactCell.put(JSONObject.NULL);
                                compactCell.put(formatIndex);
                            }
                            if (!prepareOnly) blocksArray.put(compactCell);
                        } else {
                            JSONObject blockJson = cellToJson(workbook, sheet, cell, cellReference, coordinate);
                            blockJson.put("hidden", hiddenCell);

                            int formatIndex = conditionalFormats.getFormatIndex(coordinate[0], coordinate[1]);
                            if (formatIndex >= 0) {
                                blockJson.put("conditionalStyle", formatIndex);
                            }
                            if (!prepareOnly) blocksArray.put(blockJson);
                        }
                    }
                }

                // formatEditable uses the same condition that applyStyleEdits checks before
                // writing styles.
                JSONObject sheetJson = new JSONObject()
                    .put("id", sheetName).put("name", sheetTitle)
                    .put(compactLargeWorkbook ? "compactCells" : "blocks", blocksArray)
                    .put("hidden", hiddenSheet).put("editable", workbook.canEdit(sheet))
                    .put("formatEditable", workbook.canEdit(sheet)
                        && stylesDocument != null && !workbook.hasAlternateContent);
                if (!sheet.spilledRows.isEmpty()) {
                    // Rows the loader kept opaque are listed; getOrCreateCell refuses new cells in
                    // these rows.
                    sheetJson.put("opaqueRows", new JSONArray(sheet.spilledRows));
                }
                if (rowHeightsArray.length() > 0) {
                    sheetJson.put("rowHeights", rowHeightsArray);
                }
                JSONArray widthsArray = buildColumnWidths(sheet);
                if (widthsArray.length() > 0) {
                    sheetJson.put("columnWidths", widthsArray);
                }
                if (conditionalFormatTable.length() > 0) {
                    sheetJson.put("conditionalStyles", conditionalFormatTable);
                }
                JSONArray mergesArray = new JSONArray();
                Element mergeCellsElement = getSingleChild("mergeCells", sheet.sheetDocument.getDocumentElement());
                for (Element mergeCell : getChildElements("mergeCell", mergeCellsElement)) {
                    // Same validation as isInsideMergedCell: a ref without exactly one colon, or
                    // with its end before its start, throws.
                    String[] refs = mergeCell.getAttribute("ref").split(":", -1);
                    if (refs.length != 2) {
                        throw unsafe();
                    }
                    int[] start = parseCellRef(refs[0]);
                    int[] end = parseCellRef(refs[1]);
                    if (start[0] > end[0] || start[1] > end[1]) {
                        throw unsafe();
                    }
                    mergesArray.put(new JSONObject()
                        .put("firstRow", start[0])
                        .put("firstColumn", start[1])
                        .put("lastRow", end[0])
                        .put("lastColumn", end[1]));
                }
                sheetJson.put("merges", mergesArray)
                    .put("images", collectDrawingImages(workbookParts, sheet, themeColors, imageCandidates));
                sheetsArray.put(sheetJson);
            }
            if (prepareOnly)
                return null;
            JSONObject result = new JSONObject()
                .put("kind", "excel")
                .put("sheets", sheetsArray)
                .put("editable", true);
            if (activeSheetOnly) {
                // Marks the active sheet loaded; this relies on sheetsArray positions matching
                // sheetInfo.index, since one entry was added per sheet in sheetInfos order.
                sheetsArray.getJSONObject(sheetInfosByPath.get(activeSheetId).index).put("loaded", true);
                result.put("lazySheets", true).put("activeSheetId", activeSheetId);
            }
            if (compactLargeWorkbook) {
                result.put("cellFormat", "tuple-v1")
                    .put("cellStyles", compactStyles);
            }
            // Charge the estimated size of the description to the memory budget.
            if (activeSheetOnly) {
                DocumentReadMemoryGuard guard = EditorMemoryChecks.DOCUMENT_MEMORY_GUARD;
                JsonMemoryEstimator jsonSize = new JsonMemoryEstimator();
                jsonSize.measure(result);
                // The measured JSON size is multiplied by 8 and 128 KiB added; 100,000 measured
                // units charge 931,072.
                EditorMemoryChecks.checkBudget((jsonSize.size << 3) + 131072L);
            }
            return result;
        } catch (JSONException | IllegalArgumentException exception) {
            throw unsafe();
        }
    }

    /**
     * Fills position fields from a drawing anchor: "twoCellAnchor" becomes "twoCell" and
     * "absoluteAnchor" becomes "absolute". from and to give rows, columns and EMU offsets in
     * pixels; pos overrides offsetX and offsetY with absolute coordinates. Width and height come
     * from the anchor's ext, else from the shape's transform, and are set only when positive.
     */
    public static void putAnchorFields(JSONObject imageJson, Element anchor, Element shape) throws IOException, JSONException {
        imageJson.put("anchor", anchor.getLocalName().replace("Anchor", "")).put("row", 0).put("column", 0)
            .put("offsetX", 0).put("offsetY", 0);
        Element from = getSingleChild("from", anchor);
        if (from != null) {
            imageJson.put("row", childInt(from, "row", 1048575)).put("column", childInt(from, "col", 16383))
                .put("offsetX", childEmuPixels("colOff", from)).put("offsetY", childEmuPixels("rowOff", from));
        }
        Element to = getSingleChild("to", anchor);
        if (to != null) {
            imageJson.put("endRow", childInt(to, "row", 1048575)).put("endColumn", childInt(to, "col", 16383))
                .put("endOffsetX", childEmuPixels("colOff", to)).put("endOffsetY", childEmuPixels("rowOff", to));
        }
        Element position = getSingleChild("pos", anchor);
        if (position != null) {
            double x = emuToPixels(position.getAttribute("x"));
            double y = emuToPixels(position.getAttribute("y"));
            imageJson.put("x", x).put("y", y).put("offsetX", x).put("offsetY", y);
        }
        Element extent = getSingleChild("ext", anchor);
        if (extent == null) {
            // A graphicFrame keeps its xfrm in the drawing namespace, a picture keeps it under
            // spPr in DrawingML; a null shape yields no extent because both lookups accept null
            // parents.
            extent = getDrawingMlChild("ext",
                shape != null && "graphicFrame".equals(shape.getLocalName()) ? getSingleChild("xfrm", shape)
                    : getDrawingMlChild("xfrm", getSingleChild("spPr", shape)));
        }
        if (extent != null) {
            double width = emuToPixels(extent.getAttribute("cx"));
            double height = emuToPixels(extent.getAttribute("cy"));
            if (width > 0.0)
                imageJson.put("width", width);
            if (height > 0.0)
                imageJson.put("height", height);
        }
    }

    /**
     * Describes one cell for the editor. Defaults (not bold, size 11, left) are replaced by values
     * from the cell's xf and font when a styles part exists, and the formatter adds display
     * styling and displayText. For a formula cell, text is "=" plus the formula and cachedText
     * holds the cached value, e.g. text "=A1+1" with cachedText "3".
     */
    public static JSONObject cellToJson(WorkbookPackage workbook, SheetRowValidator sheet, Element cell,
                                        String address, int[] coordinate) throws IOException, JSONException {
        Document stylesDocument = workbook.stylesDocument;
        String type = cell.getAttribute("t");
        Element formula = getSingleChild("f", cell);
        // Rejects cells with more than one value element.
        getSingleChild("v", cell);
        String text = cellText(workbook, cell);
        boolean editable = workbook.canEdit(sheet);
        // Only these types can be edited as text; an error cell (t="e") or any other type reports
        // textEditable false, and apply then accepts its text only unchanged.
        boolean plainType = type.isEmpty() || "n".equals(type) || "s".equals(type)
            || "inlineStr".equals(type) || "str".equals(type) || "b".equals(type);
        JSONObject cellJson = new JSONObject().put("id", sheet.sheetName + ":" + address).put("address", address)
            .put("row", coordinate[0]).put("column", coordinate[1])
            .put("text", formula == null ? text : "=" + formula.getTextContent())
            .put("type", formula == null ? (type.isEmpty() ? "n" : type) : "formula")
            .put("formula", formula != null).put("cachedText", text)
            .put("textEditable", editable && formula == null && plainType)
            .put("formatEditable", editable && stylesDocument != null && !workbook.hasAlternateContent)
            .put("bold", false).put("italic", false).put("underline", false).put("size", 11)
            .put("align", "left");
        String displayType = type.isEmpty() ? "n" : type;
        cellJson.put("displayAlign", ExcelStyleUtils.toHorizontalAlignment("", displayType));
        if (stylesDocument != null) {
            Element xf = getCellStyleXf(workbook, cell);
            Element font = getFontElement(workbook, xf);
            cellJson.put("bold", isEnabled(getSingleChild("b", font)))
                .put("italic", isEnabled(getSingleChild("i", font)))
                .put("underline", isEnabled(getSingleChild("u", font)));
            Element size = getSingleChild("sz", font);
            // A size is used only when it is a plain decimal in (0, 409]; otherwise the default 11
            // stays.
            if (size != null && SIMPLE_DECIMAL_PATTERN.matcher(size.getAttribute("val")).matches()) {
                double points = Double.parseDouble(size.getAttribute("val"));
                if (Double.isFinite(points) && points > 0.0 && points <= 409.0)
                    cellJson.put("size", points);
            }
            Element alignment = getSingleChild("alignment", xf);
            if (alignment != null && !alignment.getAttribute("horizontal").isEmpty())
                cellJson.put("align", alignment.getAttribute("horizontal"));
            DisplayFormatter formatter = workbook.formatter;
            if (formatter != null) {
                formatter.applyStyle(cellJson, xf, font);
                // An empty type is passed to the formatter as "n".
                if (type.isEmpty())
                    type = "n";
                Element displayAlignment = ExcelStyleUtils.getChildElement("alignment", xf);
                cellJson.put("displayAlign", ExcelStyleUtils.toHorizontalAlignment(
                    displayAlignment != null ? displayAlignment.getAttribute("horizontal") : "", type));
                ExcelStyleUtils.putIfNotNull(cellJson, "displayText", formatter.formatText(xf, text, type));
            }
        }
        return cellJson;
    }

    /**
     * Compact counterpart of cellToJson: a tuple [address, row, column, text, type, cachedText,
     * styleId, flags], with displayText appended when the formatter produces one. Styles are
     * shared through styles and styleIds, keyed by xf index, so cells with the same s point to one
     * style entry.
     */
    public static JSONArray cellToCompactArray(WorkbookPackage workbook, SheetRowValidator sheet, Element cell,
                                               String address, int[] coordinate, boolean hidden,
                                               JSONArray styles, HashMap<Integer, Integer> styleIds)
        throws IOException, JSONException {
        String type = cell.getAttribute("t");
        String text = cellText(workbook, cell);
        Element formula = getSingleChild("f", cell);
        boolean editable = workbook.canEdit(sheet);
        List<Element> xfs = workbook.xfList;
        Document stylesDocument = workbook.stylesDocument;
        boolean plainType = type.isEmpty() || "n".equals(type) || "s".equals(type)
            || "inlineStr".equals(type) || "str".equals(type) || "b".equals(type);
        // Bit flags: 1 text editable, 2 format editable, 4 hidden, 8 formula.
        int flags = editable && formula == null && plainType ? 1 : 0;
        if (editable && stylesDocument != null && !workbook.hasAlternateContent)
            flags |= 2;
        if (hidden)
            flags |= 4;
        if (formula != null)
            flags |= 8;
        int styleIndex;
        // Without a styles part every cell maps to key -1 and shares one default style entry.
        if (stylesDocument == null)
            styleIndex = -1;
        else if (cell.hasAttribute("s"))
            styleIndex = parseBoundedInt(cell.getAttribute("s"), 0, Integer.MAX_VALUE);
        else
            styleIndex = 0;
        Integer styleId = styleIds.get(styleIndex);
        if (styleId == null) {
            JSONObject style = new JSONObject().put("bold", false).put("italic", false).put("underline", false)
                .put("size", 11).put("align", "left").put("displayAlign", "general");
            if (stylesDocument != null) {
                if (styleIndex >= xfs.size())
                    throw unsafe();
                Element xf = xfs.get(styleIndex);
                Element font = getFontElement(workbook, xf);
                style.put("bold", isEnabled(getSingleChild("b", font)))
                    .put("italic", isEnabled(getSingleChild("i", font)))
                    .put("underline", isEnabled(getSingleChild("u", font)));
                Element size = getSingleChild("sz", font);
                if (size != null && SIMPLE_DECIMAL_PATTERN.matcher(size.getAttribute("val")).matches()) {
                    double points = Double.parseDouble(size.getAttribute("val"));
                    if (Double.isFinite(points) && points > 0.0 && points <= 409.0)
                        style.put("size", points);
                }
                Element alignment = getSingleChild("alignment", xf);
                if (alignment != null && !alignment.getAttribute("horizontal").isEmpty())
                    style.put("align", alignment.getAttribute("horizontal"));
                workbook.formatter.applyStyle(style, xf, font);
            }
            // Style ids follow first use: the first xf seen gets 0, the next distinct one 1, and
            // so on.
            styleId = styles.length();
            styles.put(style);
            styleIds.put(styleIndex, styleId);
        }
        JSONArray compactCell = new JSONArray().put(address).put(coordinate[0]).put(coordinate[1])
            .put(formula == null ? text : "=" + formula.getTextContent())
            .put(formula == null ? (type.isEmpty() ? "n" : type) : "formula").put(text).put(styleId).put(flags);
        DisplayFormatter formatter = workbook.formatter;
        if (formatter != null && stylesDocument != null) {
            // styleIndex is within xfs here, because it was checked when its style entry was first
            // created.
            String displayText = formatter.formatText(xfs.get(styleIndex), text, type.isEmpty() ? "n" : type);
            if (displayText != null)
                compactCell.put(displayText);
        }
        return compactCell;
    }

    /**
     * Walks a group shape depth-first, recursing into nested groups and turning each picture into
     * an unpositioned inline image. nextIndex is shared across the recursion and increases for
     * every picture, even one that fails to resolve, so ids such as "Sheet1:image:0:2:group:0" and
     * "...:group:1" follow document order.
     */
    public static void collectGroupImages(Map<String, byte[]> parts, String drawingPath,
                                          SheetRowValidator sheet, Element group,
                                          String anchorImageId, JSONArray result, int[] nextIndex)
        throws IOException, JSONException {
        for (Element child : getChildElements(null, group)) {
            if ("grpSp".equals(child.getLocalName())) {
                collectGroupImages(parts, drawingPath, sheet, child, anchorImageId, result, nextIndex);
                continue;
            }
            if (!"pic".equals(child.getLocalName()))
                continue;
            String imageId = anchorImageId + ":group:" + nextIndex[0]++;
            try {
                Element blipFill = getSingleChild("blipFill", child);
                Element blip = getDrawingMlChild("blip", blipFill);
                if (blip == null)
                    continue;
                JSONObject imageJson = OfficeEditorImageSupport.resolve(parts, drawingPath,
                    getRelationshipAttribute("embed", blip), imageId);
                if (imageJson == null)
                    continue;
                imageJson.put("naturalWidth", imageJson.getDouble("width"))
                    .put("naturalHeight", imageJson.getDouble("height"));
                // Group members are listed without a sheet position.
                imageJson.put("positioned", false).put("layout", "inline")
                    .put("hidden", sheet.hidden);
                applyPictureGeometry(imageJson, child);
                result.put(imageJson);
            } catch (OfficeEditorDocumentStore.EditorMemoryException | DocumentReadLimitException memoryFailure) {
                throw memoryFailure;
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Collects images and charts from every <drawing> of the sheet. Each drawing part is found
     * through the sheet's relationships, each supported anchor gives one entry or several for a
     * group, and ids are positional: drawingIndex and anchorIndex count skipped items too, so
     * other ids do not shift when one item fails. IOExceptions skip a single anchor or drawing;
     * memory and read-limit exceptions are rethrown.
     */
    public static JSONArray collectDrawingImages(Map<String, byte[]> workbookParts, SheetRowValidator sheet,
                                                 Map<String, byte[]> themeColors,
                                                 LinkedHashMap<String, EditSnapshot> imageCandidates)
        throws IOException, JSONException {
        JSONArray result = new JSONArray();
        // Element budget shared by all chart frame size calculations of this sheet.
        int[] frameBudget = { 8192 };
        int drawingIndex = 0;
        for (Element drawingElement : getChildElements("drawing", sheet.sheetDocument.getDocumentElement())) {
            try {
                String drawingPath = resolveDrawingTarget(sheet.partName,
                    getRelationshipAttribute("id", drawingElement), workbookParts);
                if (drawingPath == null) {
                    drawingIndex++;
                    continue;
                }
                // The drawing root must be wsDr in a spreadsheetDrawing namespace, otherwise the
                // drawing is skipped.
                Element wsDr = parseXml(workbookParts.get(drawingPath)).getDocumentElement();
                if (!"wsDr".equals(wsDr.getLocalName())
                        || !"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing"
                                .equals(wsDr.getNamespaceURI())
                            && !"http://purl.oclc.org/ooxml/drawingml/spreadsheetDrawing"
                                .equals(wsDr.getNamespaceURI())) {
                    drawingIndex++;
                    continue;
                }
                int anchorIndex = 0;
                for (Element anchor : getChildElements(null, wsDr)) {
                    String anchorName = anchor.getLocalName();
                    String imageId = sheet.sheetName + ":image:" + drawingIndex + ":" + anchorIndex;
                    boolean supportedAnchor = "twoCellAnchor".equals(anchorName)
                        || "oneCellAnchor".equals(anchorName)
                        || "absoluteAnchor".equals(anchorName);
                    // anchorIndex counts every child of wsDr, including unsupported ones.
                    anchorIndex++;
                    if (!supportedAnchor)
                        continue;
                    try {
                        Element group = getSingleChild("grpSp", anchor);
                        if (group != null) {
                            int[] index = {0};
                            collectGroupImages(workbookParts, drawingPath, sheet, group, imageId, result, index);
                            continue;
                        }
                        Element picture = getSingleChild("pic", anchor);
                        Element graphicFrame = getSingleChild("graphicFrame", anchor);
                        // An anchor holding both a picture and a frame is skipped.
                        if (picture != null && graphicFrame != null)
                            continue;
                        Element anchorGeometry = picture != null ? picture : graphicFrame;
                        JSONObject imageJson;
                        if (picture == null) {
                            Element chart = findChartElement(graphicFrame);
                            if (chart == null)
                                continue;
                            String chartRelationshipId = getRelationshipAttribute("id", chart);
                            // The TaskSupplier carries the anchor, frame and shared frameBudget
                            // into buildChartImageJson.
                            TaskSupplier chartFrame = new TaskSupplier(sheet, anchor, graphicFrame, frameBudget,
                                (byte) 1);
                            imageJson = OfficeEditorImageSupport.buildChartImageJson(workbookParts, drawingPath,
                                chartRelationshipId, imageId, chartFrame, themeColors, imageCandidates, false);
                        } else {
                            Element blipFill = getSingleChild("blipFill", picture);
                            Element blip = getDrawingMlChild("blip", blipFill);
                            if (blip == null)
                                continue;
                            String relationshipId = getRelationshipAttribute("embed", blip);
                            imageJson = OfficeEditorImageSupport.resolve(workbookParts, drawingPath,
                                relationshipId, imageId);
                        }
                        if (imageJson != null) {
                            imageJson.put("naturalWidth", imageJson.getDouble("width"))
                                .put("naturalHeight", imageJson.getDouble("height"));
                            putAnchorFields(imageJson, anchor, anchorGeometry);
                            // A picture whose geometry applyPictureGeometry cannot describe is
                            // still listed, but unpositioned and inline.
                            if (picture != null && !applyPictureGeometry(imageJson, picture)) {
                                imageJson.put("positioned", false).put("layout", "inline");
                            }
                            // A cell-anchored image is hidden when the sheet is hidden or its from
                            // row or column is hidden; absolute anchors and chart sheet images
                            // depend only on the sheet.
                            boolean hidden = sheet.hidden
                                || !sheet.isChartsheet && !"absolute".equals(imageJson.getString("anchor"))
                                    && (sheet.hiddenRows.contains(imageJson.getInt("row"))
                                        || sheet.hiddenColumns[imageJson.getInt("column")]);
                            imageJson.put("hidden", hidden);
                            result.put(imageJson);
                        }
                    } catch (OfficeEditorDocumentStore.EditorMemoryException | DocumentReadLimitException memoryFailure) {
                        throw memoryFailure;
                    } catch (IOException ignored) {
                    }
                }
            } catch (OfficeEditorDocumentStore.EditorMemoryException | DocumentReadLimitException memoryFailure) {
                throw memoryFailure;
            } catch (IOException ignored) {
            }
            drawingIndex++;
        }
        return result;
    }

    /**
     * Adds rotation, flips and crop to imageJson and returns true, or returns false for pictures
     * it cannot describe: tiled fills, custom or non-rect preset geometry, non-zero stretch
     * insets, crops outside 0..99,999 or leaving no width or height, out-of-range or non-numeric
     * values, and flip values parseBooleanAttribute rejects.
     */
    public static boolean applyPictureGeometry(JSONObject imageJson, Element picture) throws JSONException {
        try {
            Element shapeProperties = getSingleChild("spPr", picture);
            Element transform = getDrawingMlChild("xfrm", shapeProperties);
            Element blipFill = getSingleChild("blipFill", picture);
            if (getDrawingMlChild("tile", blipFill) != null
                || getDrawingMlChild("custGeom", shapeProperties) != null) {
                return false;
            }
            Element geometry = getDrawingMlChild("prstGeom", shapeProperties);
            if (geometry != null && !"rect".equals(geometry.getAttribute("prst"))) {
                return false;
            }
            // Non-zero stretch fill rectangles are not supported.
            Element stretch = getDrawingMlChild("stretch", blipFill);
            Element fillRect = getDrawingMlChild("fillRect", stretch);
            for (String name : new String[] { "l", "t", "r", "b" }) {
                // A fillRect with l="0" is accepted; any non-zero inset returns false, and a
                // non-numeric one fails in Long.parseLong.
                if (fillRect != null && fillRect.hasAttribute(name)
                        && Long.parseLong(fillRect.getAttribute(name)) != 0) {
                    return false;
                }
            }

            Element cropRect = getDrawingMlChild("srcRect", blipFill);
            double[] crop = new double[4];
            String[] cropNames = { "l", "t", "r", "b" };
            for (int i = 0; cropRect != null && i < 4; i++) {
                long value = cropRect.hasAttribute(cropNames[i])
                    ? Long.parseLong(cropRect.getAttribute(cropNames[i])) : 0L;
                if (value < 0 || value >= 100_000)
                    return false;
                // srcRect values are thousandths of a percent, so l="10000" is a 0.1 crop; l + r
                // of 1.0 or more would leave nothing visible and is rejected.
                crop[i] = value / 100_000.0;
            }
            if (crop[0] + crop[2] >= 1.0 || crop[1] + crop[3] >= 1.0)
                return false;

            double rotation = 0.0;
            boolean flipH = false;
            boolean flipV = false;
            if (transform != null) {
                if (transform.hasAttribute("rot")) {
                    long rot = Long.parseLong(transform.getAttribute("rot"));
                    if (rot < Integer.MIN_VALUE || rot > Integer.MAX_VALUE)
                        return false;
                    // rot is in 60,000ths of a degree and is folded into 0..360: rot="-5400000"
                    // gives (-5400000 % 21600000 + 21600000) % 21600000 = 16200000, which is 270.0
                    // degrees.
                    rotation = ((rot % 21_600_000L) + 21_600_000L) % 21_600_000L / 60_000.0;
                }
                flipH = parseBooleanAttribute("flipH", transform);
                flipV = parseBooleanAttribute("flipV", transform);
            }
            imageJson.put("rotation", rotation).put("flipH", flipH).put("flipV", flipV);
            // crop is written only when at least one side is non-zero.
            if (crop[0] != 0 || crop[1] != 0 || crop[2] != 0 || crop[3] != 0) {
                imageJson.put("crop", new JSONObject()
                    .put("left", crop[0]).put("top", crop[1])
                    .put("right", crop[2]).put("bottom", crop[3]));
            }
            return true;
        } catch (IOException | NumberFormatException ignored) {
        }
        return false;
    }

    /**
     * Returns the attribute as a double only when it lies in 0..maximum; a null element, an absent
     * attribute, a non-number, NaN or an out-of-range value all give -1, which callers read as not
     * set.
     */
    public static double getBoundedDoubleAttr(Element element, String name, double maximum) {
        if (element != null) {
            try {
                double value = Double.parseDouble(element.getAttribute(name));
                if (value >= 0.0 && value <= maximum)
                    return value;
            } catch (NumberFormatException ignored) {
            }
        }
        return -1.0;
    }

    /**
     * Like getSingleChild but matches the DrawingML main namespace in either form, whatever the
     * parent's namespace; a null parent gives null and two matches throw.
     */
    public static Element getDrawingMlChild(String localName, Element parent) throws IOException {
        if (parent == null)
            return null;
        Element result = null;
        NodeList childNodes = parent.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node instanceof Element && localName.equals(node.getLocalName())
                    && ("http://schemas.openxmlformats.org/drawingml/2006/main".equals(node.getNamespaceURI())
                        || "http://purl.oclc.org/ooxml/drawingml/main".equals(node.getNamespaceURI()))) {
                if (result != null)
                    throw unsafe();
                result = (Element) node;
            }
        }
        return result;
    }

    /**
     * Maps a sheet's drawing relationship id to a package part path, or null. The .rels part sits
     * beside the sheet: "xl/worksheets/sheet1.xml" uses "xl/worksheets/_rels/sheet1.xml.rels". The
     * relationship must be unique, of drawing type and internal, and its target must resolve to an
     * existing part.
     */
    public static String resolveDrawingTarget(String sheetPartPath, String relationshipId,
                                              Map<String, byte[]> parts) throws IOException {
        if (relationshipId.isEmpty())
            return null;

        int slash = sheetPartPath.lastIndexOf('/');
        String directory = sheetPartPath.substring(0, slash + 1);
        String relsPath = directory + "_rels/" + sheetPartPath.substring(slash + 1) + ".rels";
        byte[] relsBytes = parts.get(relsPath);
        if (relsBytes == null)
            return null;

        Document relsXml = parseXml(relsBytes);
        Element relationships = relsXml.getDocumentElement();
        if (!"Relationships".equals(relationships.getLocalName())
                || !"http://schemas.openxmlformats.org/package/2006/relationships"
                    .equals(relationships.getNamespaceURI())) {
            return null;
        }
        Element relationship = null;
        for (Element child : getChildElements("Relationship", relationships)) {
            if (relationshipId.equals(child.getAttribute("Id"))) {
                // A duplicated Id counts as unresolvable instead of picking one.
                if (relationship != null)
                    return null;
                relationship = child;
            }
        }
        if (relationship == null || !isRelationshipType(relationship.getAttribute("Type"), "drawing")) {
            return null;
        }
        String targetMode = relationship.getAttribute("TargetMode");
        if (!targetMode.isEmpty() && !"Internal".equalsIgnoreCase(targetMode)) {
            return null;
        }
        String target = relationship.getAttribute("Target");
        try {
            // Encoded slash, backslash, NUL and dot are refused before URI decoding, since getPath
            // returns decoded text that could otherwise contain separators or ".." segments.
            if (target.isEmpty() || target.indexOf('\\') >= 0 || target.startsWith("//")) {
                return null;
            }
            String lowercaseTarget = target.toLowerCase(Locale.ROOT);
            if (lowercaseTarget.contains("%2f") || lowercaseTarget.contains("%5c")
                    || lowercaseTarget.contains("%00") || lowercaseTarget.contains("%2e")) {
                return null;
            }
            URI uri = new URI(target);
            if (uri.isAbsolute() || uri.getRawAuthority() != null
                    || uri.getRawQuery() != null || uri.getRawFragment() != null) {
                return null;
            }
            String path = uri.getPath();
            if (path == null || path.indexOf('\\') >= 0 || path.indexOf('\0') >= 0) {
                return null;
            }
            // Paths starting with '/' are relative to the package root.
            String combinedPath = path.startsWith("/") ? path.substring(1) : directory + path;
            // Example: Target "../drawings/drawing1.xml" from directory "xl/worksheets/" combines
            // to "xl/worksheets/../drawings/drawing1.xml" and normalizes to
            // "xl/drawings/drawing1.xml".
            String normalized = new URI(null, null, combinedPath, null).normalize().getPath();
            // A path that still climbs above the root after normalizing, such as "../x.xml", is
            // refused.
            if (normalized == null || normalized.isEmpty() || normalized.startsWith("../")
                    || normalized.startsWith("/")) {
                return null;
            }
            return parts.containsKey(normalized) ? normalized : null;
        } catch (URISyntaxException ignored) {
            return null;
        }
    }

    /**
     * Converts integer EMU text to pixels at 9525 EMUs per pixel, so "952500" gives 100.0;
     * surrounding spaces are trimmed and any non-integer throws.
     */
    public static double emuToPixels(String value) throws IOException {
        long emu;
        try {
            emu = Long.parseLong(value.trim());
        } catch (NumberFormatException exception) {
            throw unsafe();
        }
        return emu / 9525.0;
    }

    /**
     * Finds at most one child with this local name in the parent's namespace; none or a null
     * parent gives null, two throw. Many callers rely on this to reject duplicated elements, such
     * as a second <v> in a cell.
     */
    public static Element getSingleChild(String localName, Element parent) throws IOException {
        Element result = null;
        for (Element child : getChildElements(localName, parent)) {
            if (result != null)
                throw unsafe();
            result = child;
        }
        return result;
    }

    /**
     * Only element children in the parent's own namespace count, so extension elements in other
     * namespaces are ignored; a null localName matches every such element. The list is built
     * before returning, so callers may insert or remove nodes while looping over it.
     */
    public static List<Element> getChildElements(String localName, Element parent) {
        if (parent == null)
            return Collections.emptyList();
        ArrayList<Element> result = new ArrayList<>();
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element))
                continue;
            Element element = (Element) node;
            if (parent.getNamespaceURI().equals(element.getNamespaceURI())
                    && (localName == null || localName.equals(element.getLocalName()))) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Produces zero-based [firstColumn, lastColumn, pixels] entries for visible <col> ranges with
     * a positive width; min 2, max 4, width 10 gives [1, 3, 88]. Ranges must ascend without
     * overlap, otherwise an empty array replaces the whole result.
     */
    public static JSONArray buildColumnWidths(SheetRowValidator sheet) throws IOException {
        JSONArray widths = new JSONArray();
        int lastColumn = 0;
        Element cols = getSingleChild("cols", sheet.sheetDocument.getDocumentElement());
        for (Element col : getChildElements("col", cols)) {
            int min = parseBoundedInt(col.getAttribute("min"), 1, 16384);
            int max = parseBoundedInt(col.getAttribute("max"), 1, 16384);
            // Overlapping or unordered ranges are not described.
            if (min <= lastColumn)
                return new JSONArray();
            double width = col.hasAttribute("width") ? getBoundedDoubleAttr(col, "width", 255.0) : -1.0;
            if (width > 0.0 && !getBooleanAttribute("hidden", col)) {
                widths.put(new JSONArray().put(min - 1).put(max - 1)
                    .put(Math.max(1, (int) (width * 6.599999904632568 * 1.3333333730697632))));
            }
            lastColumn = max;
        }
        return widths;
    }

    /**
     * True when any attribute has local name r in a namespace other than xmlns, such as r:id; the
     * xmlns:r declaration itself does not count.
     */
    public static boolean hasRelationshipAttribute(Element element) {
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            if ("r".equals(attribute.getLocalName()) && attribute.getNamespaceURI() != null
                    && !"http://www.w3.org/2000/xmlns/".equals(attribute.getNamespaceURI())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Digits only, so signs, spaces and decimal points throw; leading zeros are allowed ("007"
     * gives 7), and a value too large for an int throws through the NumberFormatException.
     */
    public static int parseBoundedInt(String value, int minimum, int maximum) throws IOException {
        if (value == null || value.isEmpty())
            throw unsafe();
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) < '0' || value.charAt(i) > '9')
                throw unsafe();
        }
        try {
            int result = Integer.parseInt(value);
            if (result < minimum || result > maximum)
                throw unsafe();
            return result;
        } catch (NumberFormatException exception) {
            throw unsafe();
        }
    }

    /**
     * The four XML whitespace characters: space, tab, line feed and carriage return.
     */
    public static boolean isXmlWhitespace(char value) {
        return value == ' ' || value == '\t' || value == '\n' || value == '\r';
    }

    /**
     * Inserts child before the first existing child whose local name is in the list, or appends
     * it; callers pass the names that must follow the new element, keeping the schema's child
     * order. Example: a new <v> in a cell with <extLst> goes before it.
     */
    public static void insertChildBefore(Element parent, Element child, String... allowedFollowingLocalNames) {
        Set<String> following = new HashSet<>();
        Collections.addAll(following, allowedFollowingLocalNames);
        for (Element existing : getChildElements(null, parent)) {
            if (following.contains(existing.getLocalName())) {
                parent.insertBefore(child, existing);
                return;
            }
        }
        parent.appendChild(child);
    }

    /**
     * Reads a relationship attribute under either the transitional or the strict namespace; a null
     * element gives "", and two different non-empty values throw instead of choosing one.
     */
    public static String getRelationshipAttribute(String localName, Element element) throws IOException {
        if (element == null)
            return "";
        String namespace = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        String namespaceStrict = "http://purl.oclc.org/ooxml/officeDocument/relationships";
        String value = element.getAttributeNS(namespace, localName);
        String valueStrict = element.getAttributeNS(namespaceStrict, localName);
        if (!value.isEmpty() && !valueStrict.isEmpty() && !value.equals(valueStrict))
            throw unsafe();
        return value.isEmpty() ? valueStrict : value;
    }
}

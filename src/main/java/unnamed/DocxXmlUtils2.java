/*
 * Converts the WordprocessingML DOM of a DOCX document into JSON describing page sections and
 * tables. Element lookups filter direct children, descendants or ancestors by local name, and
 * accept only the two WordprocessingML namespaces that isWordElement checks. Numeric attributes
 * are parsed strictly and divided by 15. buildSectionsJson walks the body in document order and
 * uses appendSection and buildPageSetup to build one object per section. buildTables merges each
 * table's own properties with style-derived property lists and an element-to-anchor map to emit
 * rows, cells, merges, padding, shading and borders. Fixed caps limit the output to 128 sections,
 * 256 tables, 4096 cell units and 256 grid columns.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains methods that extract information from the Word XML documents which are contained
 * in a DOCX file. Information is returned as easy to serialize data structures. No DOM
 * objects are used in the data structures returned by these methods.
 */
public abstract class DocxXmlUtils2 {

    /**
     * Returns the nearest ancestor element with the specified name, or null.
     */
    public static Element findAncestor(String type, Element docxElem) {
        // Starts from the parent, so the element itself is never returned even if it matches.
        // Ancestors outside the Word namespaces are skipped, and the loop ends after the document
        // node, whose parent is null.
        for (Node extractVal = docxElem; (extractVal = extractVal.getParentNode()) != null;) {
            if (isWordElement(extractVal, type)) { return (Element) extractVal; }
        }
        return null;
    }

    /**
     * Appends the page setup of the specified section properties element to the sections
     * array, if the section starts after the last section in the array.
     */
    public static boolean appendSection(JSONArray sections, Element sectPrElem, int startAnchor) throws JSONException {
        // At most 128 sections are kept, and start anchors must strictly increase: a section
        // starting at anchor 5 is rejected when the last one also starts at 5. An empty array
        // accepts any start.
        if (sections.length() < 128 && (sections.length() <= 0 || sections.getJSONObject(sections.length() - 1).getInt("start") < startAnchor)) {
            JSONObject pageSetup = buildPageSetup(sectPrElem);
            // buildPageSetup can return an object holding only contentWidth when the layout is not
            // simple, so requiring both paper sizes rejects that case. contentWidth is dropped
            // before the object is stored, and put returns the same object, so "start" is set
            // before it is appended.
            if (pageSetup != null && pageSetup.has("paperWidth") && pageSetup.has("paperHeight")) {
                pageSetup.remove("contentWidth");
                sections.put(pageSetup.put("start", startAnchor));
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the value of the specified attribute at the specified DOM element, or an empty
     * string.
     */
    public static String getAttributeValue(String name, Element elem) {
        if (elem == null) {
            return "";
        }
        // Word attributes normally carry the element's namespace, so that lookup comes first and
        // the unqualified name is the fallback. A DOM lookup yields an empty string for a missing
        // attribute, which is what triggers the fallback.
        String value = elem.getAttributeNS(elem.getNamespaceURI(), name);
        if (value.isEmpty()) {
            return elem.getAttribute(name);
        }
        return value;
    }

    /**
     * Returns the first grandchild element found in the specified elements, searching from the
     * last element to the first one.
     */
    public static Element findNestedChild(ArrayList<Element> elements, String outerName, String innerName) {
        // Searches from the end because callers append the most specific property element last,
        // for example a cell's own tcPr after style tcPr. A missing outer element yields null from
        // getFirstChildElement, and the loop then moves to the previous entry.
        for (int lCallScratch8 = elements.size() - 1; lCallScratch8 >= 0; lCallScratch8--) {
            Element child = getFirstChildElement(outerName, elements.get(lCallScratch8));
            Element nestedChild = getFirstChildElement(innerName, child);
            if (nestedChild != null) {
                return nestedChild;
            }
        }
        return null;
    }

    /**
     * Returns the first child element with the specified name.
     */
    public static Element getFirstChildElement(String tagName, Element parent) {
        // Returns null both when the parent is null and when it has no matching child.
        ArrayList<Element> children = getChildElements(tagName, parent);
        if (children.isEmpty()) {
            return null;
        }
        return children.get(0);
    }

    /**
     * Returns all child elements with the specified name.
     */
    public static ArrayList<Element> getChildElements(String tagName, Element parent) {
        ArrayList<Element> children = new ArrayList<>();
        if (parent != null) {
            // Only direct children are scanned, in document order. Text, comment and non-Word
            // nodes are skipped.
            for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (isWordElement(child, tagName)) {
                    children.add((Element) child);
                }
            }
        }
        return children;
    }

    /**
     * Returns the resolved theme color if available, otherwise the explicit color value if it
     * is a valid hexadecimal RGB value.
     */
    public static String resolveColor(String color, String themeColor) {
        // A resolved theme color wins even when an explicit color is present. The explicit value
        // is only read when themeColor is null, and it must then be non-null; callers pass
        // attribute values, which are never null. Example: "ff00aa" becomes "#FF00AA", while
        // "auto" becomes null.
        if (themeColor != null) {
            return themeColor;
        }

        if (color.matches("[A-Fa-f0-9]{6}")) {
            return '#' + color.toUpperCase(Locale.ROOT);
        }

        return null;
    }

    /**
     * Returns all descendant elements with the specified name.
     */
    public static ArrayList<Element> getDescendantElements(String tagName, Element parent) {
        ArrayList<Element> eL = new ArrayList<>();
        if (parent != null) {
        // "*" returns every descendant in document order, excluding parent itself. A null tagName
        // keeps any Word element, which buildTables relies on when it scans cell content.
        NodeList entityRef = parent.getElementsByTagName("*");
        for (int cTS = 0; cTS <  entityRef.getLength(); cTS++) {
            if (isWordElement(entityRef.item(cTS), tagName)) {
                eL.add((Element) entityRef.item(cTS));
            }
        }
     }
     return eL;
    }

    /**
     * Returns the JSON data structure representing the specified table elements.
     */
    @SuppressWarnings("unchecked")
    public static JSONArray buildTables(ArrayList<Element> tblElems, IdentityHashMap<Element, Integer> elemAnchorInd, CrashReportController crashReporter) throws JSONException {
        // Each emitted table object carries its index in tblElems, an "order" value and a "rows"
        // array. Cells get padding, fill and borders in a second pass after all rows are read.
        JSONArray tables = new JSONArray();
        // Maps each table element by identity to its position, which is used as the "table" id and
        // to resolve a nested table's parent.
        IdentityHashMap<Element, Integer> tableInd = new IdentityHashMap<>();
        for (int i = 0; i < tblElems.size(); i++) {
            tableInd.put(tblElems.get(i), Integer.valueOf(i));
        }
        IdentityHashMap<Element, Double> insertOrder = new IdentityHashMap<>();
        if (!tblElems.isEmpty()) {
            IdentityHashMap<Element, Boolean> tblSet = new IdentityHashMap<>();
            for (Element elem : tblElems) {
                tblSet.put(elem, true);
            }
            // maxAnchorInd starts one past the largest anchor index. It is the value used for
            // tables that have no anchored element after them.
            int maxAnchorInd = 0;
            for (Integer curAnchorInd : elemAnchorInd.values()) {
                int ind = curAnchorInd.intValue();
                maxAnchorInd = Math.max(maxAnchorInd, ind + 1);
            }
            // walk backwards through the document to find the next anchor after each table
            NodeList allElems = tblElems.get(0).getOwnerDocument().getDocumentElement().getElementsByTagName("*");
            // Walking backwards, maxAnchorInd always holds the index of the nearest anchored
            // element at or after the current element. Each table then gets that index minus 0.25,
            // so it sorts just before it. Example: a table followed by anchor 3 gets 2.75. With
            // anchors 0 to 4 and nothing after the table, it gets 4.75.
            for (int j = allElems.getLength() - 1; j >= 0; j--) {
                Element allElem = (Element) allElems.item(j);
                Integer nestedResult = elemAnchorInd.get(allElem);
                if (nestedResult != null) {
                    maxAnchorInd = nestedResult.intValue();
                }
                if (tblSet.containsKey(allElem)) {
                    insertOrder.put(allElem, Double.valueOf(maxAnchorInd - 0.25d));
                }
            }
        }
        // The budget is shared by all tables, and each one costs 1 + rows + cells. Example: 3 rows
        // of 4 cells cost 16. A table that does not fit is skipped but later smaller tables are
        // still tried, so "table" indices can have gaps.
        int cellRemain = 4096;
        for (int tblPos = 0; tblPos < tblElems.size() && cellRemain > 0 && tables.length() < 256; tblPos++) {
            Element tbl = tblElems.get(tblPos);
            ArrayList<Element> rowElems = getChildElements("tr", tbl);
            int cellElemCount = 0;
            for (Element rowElem : rowElems) {
                cellElemCount += getChildElements("tc", rowElem).size();
            }
            int cellCount = 1 + rowElems.size() + cellElemCount;
            // Besides the shared budget, a single table may have at most 2048 rows and at most
            // 2048 cells.
            if (rowElems.size() <= 2048 && cellElemCount <= 2048 && cellCount <= cellRemain) {
                cellRemain -= cellCount;
                // decl gathers tblPr elements from the style chain, and the table's own tblPr is
                // added last, so lookups that search from the end prefer it. hn gathers style tcPr
                // elements, and each cell later appends its own tcPr.
                ArrayList<Element> decl = new ArrayList<>();
                ArrayList<Element> hn = new ArrayList<>();
                // The style id comes from tblPr/tblStyle/@val. The controller returns a list of
                // style elements, and entries later in the list take precedence in the backward
                // searches below.
                for (Element style : (List<Element>) crashReporter.resolveStyleChain(CrashReportController.getAttributeValue("val", CrashReportController.findChild("tblStyle", CrashReportController.findChild("tblPr", tbl))), "table")) {
                    Element p = getFirstChildElement("tblPr", style);
                    if (p != null) {
                        decl.add(p);
                    }
                    Element tcPr = getFirstChildElement("tcPr", style);
                    if (tcPr != null) {
                        hn.add(tcPr);
                    }
                }
                Element context = getFirstChildElement("tblPr", tbl);
                if (context != null) {
                    decl.add(context);
                }
                JSONObject tableData = new JSONObject().put("table", tblPos).put("order", insertOrder.get(tbl)).put("rows", new JSONArray());
                // Nested-table detection: find the nearest enclosing cell, then its table.
                // parentCell is written only when that table is in the list with a lower index.
                Element targetDeep = findAncestor("tc", tbl);
                Element parentNest = targetDeep == null ? null : findAncestor("tbl", targetDeep);
                Integer parentInd = parentNest == null ? null : tableInd.get(parentNest);
                if (parentNest != null && tableInd.containsKey(parentNest) && parentInd.intValue() < tblPos) {
                    Node trNest = findAncestor("tr", targetDeep);
                    if (trNest != null) {
                        Node tcNest = targetDeep;
                        JSONObject c = new JSONObject().put("table", tableInd.get(parentNest));
                        // The row index counts only preceding tr siblings; a cell in the third tr
                        // gives row 2. The column likewise counts preceding tc siblings and
                        // ignores gridSpan, so it is the cell's position in its row, not its grid
                        // column.
                        Node p2 = trNest.getPreviousSibling();
                        int position = 0;
                        while (p2 != null) {
                            if (isWordElement(p2, "tr")) {
                                position++;
                            }
                            p2 = p2.getPreviousSibling();
                        }
                        JSONObject colPos = c.put("row", position);
                        int column = 0;
                        Node p3 = tcNest.getPreviousSibling();
                        while (p3 != null) {
                            if (isWordElement(p3, "tc")) {
                                column++;
                            }
                            p3 = p3.getPreviousSibling();
                        }
                        tableData.put("parentCell", colPos.put("column", column));
                    }
                }
                JSONArray gridWidths = new JSONArray();
                boolean success = true;
                // A single invalid or non-positive gridCol width, or more than 256 columns,
                // discards the whole grid. columnWidths is then omitted and the grid length starts
                // at 0. Example: w="1500" gives 100.0.
                for (Element gridColElem : getChildElements("gridCol", getFirstChildElement("tblGrid", tbl))) {
                    String width = getAttributeValue("w", gridColElem);
                    Double degrees = twipsToPoints(width);
                    if (degrees == null || degrees.doubleValue() <= 0.0d || gridWidths.length() >= 256) {
                        success = false;
                        break;
                    }
                    gridWidths.put(degrees);
                }
                if (!success) {
                    gridWidths = new JSONArray();
                } else if (gridWidths.length() > 0) {
                    tableData.put("columnWidths", gridWidths);
                }
                putWidth(tableData, findLastChildElement("tblW", decl));
                // Only center, right and left are kept; any other jc value such as "both" leaves
                // align unset.
                String align = getAttributeValue("val", findLastChildElement("jc", decl));
                if (align.equals("center") || align.equals("right") || align.equals("left")) {
                    tableData.put("align", align);
                }
                // The indent is used only for type dxa or when no type is given. It may be
                // negative, for example w="-150" gives -10.0.
                Element indentW = findLastChildElement("tblInd", decl);
                if (indentW != null && ("dxa".equals(getAttributeValue("type", indentW)) || getAttributeValue("type", indentW).isEmpty())) {
                    Double insetLeft = twipsToPoints(getAttributeValue("w", indentW));
                    if (insetLeft != null) {
                        tableData.put("insetLeft", insetLeft);
                    }
                }
                // All cells are kept for the second pass, which needs final rowSpan values and the
                // widest grid column across every row.
                ArrayList<TableCellInfo> cellSet = new ArrayList<>();
                // cells of the previous row that may be continued by vertically merged cells
                Map<Integer, TableCellInfo> prevRowCells = new HashMap<>();
                // Starts at the gridCol count and grows to the largest grid column end reached by
                // any row. It decides which cells take the table's right border.
                int length = gridWidths.length();
                boolean success2 = true;
                int rowElemCount = 0;
                // An invalid gridBefore or gridSpan aborts the whole table: success2 becomes false
                // and the table is not emitted, although its cell budget is already spent.
                while (rowElemCount < rowElems.size()) {
                    Element rowElem2 = rowElems.get(rowElemCount);
                    JSONObject styleChain = new JSONObject().put("row", rowElemCount).put("cells", new JSONArray());
                    tableData.getJSONArray("rows").put(styleChain);
                    Element rowPr = getFirstChildElement("trPr", rowElem2);
                    Element heightElem = getFirstChildElement("trHeight", rowPr);
                    String heightHunit = getAttributeValue("val", heightElem);
                    // A zero height is accepted. heightRule is "exact" only for hRule="exact";
                    // anything else, including a missing value, becomes "atLeast".
                    Double rowHeight = twipsToPoints(heightHunit);
                    if (rowHeight != null && rowHeight.doubleValue() >= 0.0d) {
                        styleChain.put("height", rowHeight);
                        String heightRule = getAttributeValue("hRule", heightElem);
                        styleChain.put("heightRule", "exact".equals(heightRule) ? "exact" : "atLeast");
                    }
                    // gridBefore is the grid column of the row's first cell: missing gives 0, and
                    // a value outside 0..256 or a non-number gives -1 and aborts. From here on,
                    // nesting tracks the current grid column.
                    String gridBefore = getAttributeValue("val", getFirstChildElement("gridBefore", rowPr));
                    int nesting;
                    if (gridBefore.isEmpty()) {
                        nesting = 0;
                    } else {
                        try {
                            int beforeValue = Integer.parseInt(gridBefore);
                            if (beforeValue < 0 || beforeValue > 256) {
                                nesting = -1;
                            } else {
                                nesting = beforeValue;
                            }
                        } catch (NumberFormatException e) {
                            nesting = -1;
                        }
                    }
                    if (nesting < 0) {
                        success2 = false;
                        break;
                    }
                    styleChain.put("gridBefore", nesting);
                    Map<Integer, TableCellInfo> rowCells = new HashMap<>();
                    ArrayList<Element> cellElems2 = getChildElements("tc", rowElem2);
                    for (int cellElem = 0; cellElem < cellElems2.size(); cellElem++) {
                        Element cellElem2 = cellElems2.get(cellElem);
                        Element cellPr = getFirstChildElement("tcPr", cellElem2);
                        // A missing gridSpan means 1. Values outside 1..256 or non-numbers become
                        // -1.
                        String gridSpanText = getAttributeValue("val", getFirstChildElement("gridSpan", cellPr));
                        int nestingLevel;
                        if (gridSpanText.isEmpty()) {
                            nestingLevel = 1;
                        } else {
                            try {
                                int nestingLevel2 = Integer.parseInt(gridSpanText);
                                if (nestingLevel2 < 0 || nestingLevel2 > 256 || nestingLevel2 <= 0) {
                                    nestingLevel = -1;
                                } else {
                                    nestingLevel = nestingLevel2;
                                }
                            } catch (NumberFormatException e2) {
                                nestingLevel = -1;
                            }
                        }
                        // The span must also fit within 256 grid columns. Example: a start of 250
                        // with span 10 fails because 250 > 246.
                        if (nestingLevel < 1 || nesting > 256 - nestingLevel) {
                            success2 = false;
                            break;
                        }
                        // Each cell's property list is the style tcPr list with the cell's own
                        // tcPr last, so the cell's own settings win in backward lookups.
                        ArrayList<Element> cellStyle = new ArrayList<>(hn);
                        if (cellPr != null) {
                            cellStyle.add(cellPr);
                        }
                        // verticalAlign defaults to top. Word's "center" is written as "middle"
                        // and "bottom" is kept, while other values stay top.
                        JSONObject cellData = new JSONObject().put("column", cellElem).put("gridColumn", nesting).put("colSpan", nestingLevel).put("verticalAlign", "top");
                        putWidth(cellData, findLastChildElement("tcW", cellStyle));
                        String verticalAlign = getAttributeValue("val", findLastChildElement("vAlign", cellStyle));
                        if (verticalAlign.equals("center") || verticalAlign.equals("bottom")) {
                            cellData.put("verticalAlign", verticalAlign.equals("center") ? "middle" : "bottom");
                        }
                        // textDirection is read only from the cell's own tcPr, not from styles,
                        // and is lower-cased before matching.
                        String style2 = getAttributeValue("val", getFirstChildElement("textDirection", cellPr)).toLowerCase(Locale.ROOT);
                        if (!style2.isEmpty()) {
                            // rotated text is only supported for cells without complex content
                            Deque<Node> nodeStack = new ArrayDeque<>();
                            nodeStack.push(cellElem2);
                            // Iterative depth-first scan limited to 4096 visits. Children are
                            // pushed last to first so they are popped in document order. Exceeding
                            // the budget, or letting the stack reach the remaining budget, clears
                            // the direction just like forbidden content does.
                            int nodeRemain = 4096;
                            nodeLoop:
                            while (!nodeStack.isEmpty()) {
                                nodeRemain--;
                                if (nodeRemain < 0) {
                                    style2 = "";
                                    break;
                                }
                                Node parentNode = nodeStack.pop();
                                if (parentNode != cellElem2 && (parentNode instanceof Element)) {
                                    String localName = parentNode.getLocalName();
                                    // Matches by local name in any namespace, so math or drawing
                                    // elements from other namespaces also clear the rotation.
                                    if (localName != null && (localName.equals("tbl") || localName.equals("drawing") || localName.equals("pict") || localName.equals("object") || localName.equals("oMath") || localName.equals("oMathPara"))) {
                                        style2 = "";
                                        break;
                                    }
                                }
                                Node child = parentNode.getLastChild();
                                while (child != null) {
                                    if (child instanceof Element) {
                                        if (nodeStack.size() < nodeRemain) {
                                            nodeStack.push(child);
                                        } else {
                                            style2 = "";
                                            break nodeLoop;
                                        }
                                    }
                                    child = child.getPreviousSibling();
                                }
                            }
                        }
                        // btlr and btlrv become rotate270; tbrl, tbrlv, tblrv and lrtbv become
                        // rotate90. Any other value, such as lrtb, sets no textDirection.
                        if (style2.equals("btlr") || style2.equals("btlrv")) {
                            cellData.put("textDirection", "rotate270");
                        } else if (style2.equals("tbrl") || style2.equals("tbrlv") || style2.equals("tblrv") || style2.equals("lrtbv")) {
                            cellData.put("textDirection", "rotate90");
                        }
                        // noWrap matters only for rotated cells. An empty value, "1", "true" or
                        // "on" means true; "0", "false", "off" or "none" means false; any other
                        // value removes the rotation entirely.
                        Element nwPrElem = getFirstChildElement("noWrap", cellPr);
                        if (nwPrElem != null && cellData.has("textDirection")) {
                            String nowrapVal = getAttributeValue("val", nwPrElem).toLowerCase(Locale.ROOT);
                            if (nowrapVal.isEmpty() || nowrapVal.equals("1") || nowrapVal.equals("true") || nowrapVal.equals("on")) {
                                cellData.put("noWrap", true);
                            } else if (nowrapVal.equals("0") || nowrapVal.equals("false") || nowrapVal.equals("off") || nowrapVal.equals("none")) {
                                cellData.put("noWrap", false);
                            } else {
                                cellData.remove("textDirection");
                            }
                        }
                        // The TableCellInfo bundles the cell element, its JSON, row index, start
                        // grid column, span and property list. Its rowSpan is raised below when
                        // later rows continue the merge.
                        TableCellInfo histoElem = new TableCellInfo(cellElem2, cellData, rowElemCount, nesting, nestingLevel, cellStyle);
                        cellSet.add(histoElem);
                        styleChain.getJSONArray("cells").put(cellData);
                        // "restart" registers this cell as a merge head at its start grid column.
                        // A vMerge without a val attribute, or with "continue", extends the head
                        // from the previous row at the same grid column, but only when the spans
                        // match. Only merge cells enter rowCells, so any other cell ends the
                        // chain.
                        Element vmp = getFirstChildElement("vMerge", cellPr);
                        String val = getAttributeValue("val", vmp);
                        TableCellInfo last = prevRowCells.get(nesting);
                        if (vmp != null) {
                            if ("restart".equals(val)) {
                                rowCells.put(nesting, histoElem);
                            } else if ((!hasAttribute("val", vmp) || "continue".equals(val)) && last != null && last.colSpan == nestingLevel) {
                                // only empty cells continue a vertical merge
                                boolean hasContent = false;
                                // Scans all Word descendants. Non-blank text, drawings, pictures,
                                // objects, nested tables, field characters, field instructions,
                                // breaks and tabs all count as content. A cell with content stays
                                // separate and is not registered, so the merge stops there.
                                ArrayList<Element> children = getDescendantElements(null, cellElem2);
                                for (Element cc : children) {
                                    String ny = cc.getLocalName();
                                    if ((ny.equals("t") && !cc.getTextContent().trim().isEmpty()) || ny.equals("drawing") || ny.equals("pict") || ny.equals("object") || ny.equals("tbl") || ny.equals("fldChar") || ny.equals("instrText") || ny.equals("br") || ny.equals("tab")) {
                                        hasContent = true;
                                        break;
                                    }
                                }
                                if (!hasContent) {
                                    // The head's rowSpan grows and is written into its JSON, and
                                    // this cell is only marked as a continuation. Re-registering
                                    // the head lets the next row extend it again: a restart in row
                                    // 0 followed by continuations in rows 1 and 2 increments it
                                    // twice.
                                    last.rowSpan++;
                                    last.cellData.put("rowSpan", last.rowSpan);
                                    cellData.put("mergeContinuation", true);
                                    rowCells.put(nesting, last);
                                }
                            }
                        }
                        // Advances to the next cell's grid column. Example: gridBefore 1 with
                        // spans 2 and 1 places the cells at columns 1 and 3 and ends at 4, so
                        // length becomes at least 4.
                        nesting += nestingLevel;
                        length = Math.max(length, nesting);
                    }
                    // prevRowCells is replaced even for an aborted row; that does no harm because
                    // the loop exits and the table is dropped.
                    prevRowCells = rowCells;
                    if (!success2) {
                        break;
                    }
                    rowElemCount++;
                }
                if (success2) {
                    JSONObject floatData = null;
                    // Floating is set only for tables directly in the body and outside any cell.
                    // The table also needs tblpPr, a zero insetLeft and left alignment (the
                    // default), plus a positive fixed width of at most 10000. A pct width sets
                    // widthPercent, not width, so it never floats.
                    if (findAncestor("tc", tbl) == null && (tbl.getParentNode() instanceof Element) && isWordElement(tbl.getParentNode(), "body")) {
                        Element pPr = getFirstChildElement("tblPr", tbl);
                        Element tblpPr = getFirstChildElement("tblpPr", pPr);
                        if (tblpPr != null && tableData.optDouble("insetLeft", 0.0d) == 0.0d && "left".equals(tableData.optString("align", "left"))) {
                            double width = tableData.optDouble("width", -1.0d);
                            if (Double.isFinite(width) && width > 0.0d && width <= 10000.0d) {
                                boolean success3 = true;
                                String[] attrs = {"tblpX", "tblpY", "tblpXSpec", "tblpYSpec"};
                                // Any explicit position attribute disqualifies the table, even an
                                // empty one, because hasAttribute checks presence only.
                                for (int i2 = 0; i2 < attrs.length; i2++) {
                                    if (hasAttribute(attrs[i2], tblpPr)) {
                                        success3 = false;
                                        break;
                                    }
                                }
                                if (success3) {
                                    String[] atts = {"horzAnchor", "vertAnchor"};
                                    for (int anoi = 0; anoi < atts.length; anoi++) {
                                        String value = getAttributeValue(atts[anoi], tblpPr);
                                        // A horizontal or vertical anchor must be absent or
                                        // "text".
                                        if (!value.isEmpty() && !value.equals("text")) {
                                            success3 = false;
                                            break;
                                        }
                                    }
                                }
                                if (success3) {
                                    String[] starts = {"leftFromText", "topFromText", "bottomFromText"};
                                    for (int i3 = 0; i3 < starts.length; i3++) {
                                        String value2 = getAttributeValue(starts[i3], tblpPr);
                                        // These distances must be absent or zero in any written
                                        // form, such as "0", "+00" or "-0".
                                        if (!value2.isEmpty() && !value2.matches("[+-]?0+")) {
                                            success3 = false;
                                            break;
                                        }
                                    }
                                }
                                if (success3) {
                                    String value3 = getAttributeValue("rightFromText", tblpPr);
                                    // A missing right distance counts as 0. Otherwise it is
                                    // converted, for example "180" gives 12.0.
                                    Double rightDist = value3.isEmpty() ? Double.valueOf(0.0d) : twipsToPoints(value3);
                                    double dy = rightDist == null ? 0.0d : rightDist.doubleValue();
                                    Double coincideWidth = Double.valueOf(dy);
                                    // A negative or invalid right distance drops the floating data.
                                    if (rightDist != null && dy >= 0.0d) {
                                        floatData = new JSONObject().put("side", "left").put("distanceRight", coincideWidth);
                                    }
                                }
                            }
                        }
                    }
                    if (floatData != null) {
                        tableData.put("floating", floatData);
                    }
                    for (TableCellInfo rj : cellSet) {
                        JSONObject cellData4 = rj.cellData;
                        ArrayList<Element> cellStuff4 = rj.propChain;
                        String[] cellSides = {"top", "right", "bottom", "left"};
                        JSONObject cellPadding = new JSONObject();
                        for (String paddSide : cellSides) {
                            // The cell's own or style tcMar is preferred, then the table's
                            // tblCellMar. A margin with a type other than dxa, a missing or
                            // unparsable width, or a negative result falls back to the default:
                            // 7.2 for left and right, 0 for top and bottom.
                            Element cellMarElem = findNestedChild(cellStuff4, "tcMar", paddSide);
                            if (cellMarElem == null) {
                                cellMarElem = findNestedChild(decl, "tblCellMar", paddSide);
                            }
                            Double paddElem = cellMarElem == null ? null : twipsToPoints(getAttributeValue("w", cellMarElem));
                            String va2 = getAttributeValue("type", cellMarElem);
                            if (!va2.isEmpty() && !va2.equals("dxa")) {
                                paddElem = null;
                            }
                            double dpadd = paddElem != null ? paddElem.doubleValue() : (paddSide.equals("left") || paddSide.equals("right")) ? 7.2d : 0.0d;
                            if (dpadd < 0.0d) {
                                dpadd = (paddSide.equals("left") || paddSide.equals("right")) ? 7.2d : 0.0d;
                            }
                            cellPadding.put(paddSide, dpadd);
                        }
                        cellData4.put("padding", cellPadding);
                        // The last shd in the cell property list is used. Empty, clear and nil
                        // patterns take fill and themeFill; solid takes the pattern color and
                        // themeColor instead. Other patterns, or a fill such as "auto" with no
                        // theme color, leave fillColor unset.
                        Element shd = findLastChildElement("shd", cellStuff4);
                        String fillElem = null;
                        if (shd != null) {
                            String shdVal = getAttributeValue("val", shd);
                            if (shdVal.isEmpty() || shdVal.equals("clear") || shdVal.equals("nil") || shdVal.equals("solid")) {
                                if (shdVal.equals("solid")) {
                                    String color = getAttributeValue("color", shd);
                                    // The controller maps the theme attribute value to a color; a
                                    // non-null result overrides the explicit hex value in
                                    // resolveColor.
                                    String themeColor2 = crashReporter.getThemeColor(getAttributeValue("themeColor", shd));
                                    fillElem = resolveColor(color, themeColor2);
                                } else {
                                    String fill = getAttributeValue("fill", shd);
                                    String themeFill = crashReporter.getThemeColor(getAttributeValue("themeFill", shd));
                                    fillElem = resolveColor(fill, themeFill);
                                }
                            }
                        }
                        if (fillElem != null) {
                            rj.cellData.put("fillColor", fillElem);
                        }
                        JSONObject border = new JSONObject();
                        for (String side : cellSides) {
                            // "insideV" is the default fallback, which the right side keeps unless
                            // the cell reaches the last grid column.
                            Element childElem = findNestedChild(cellStuff4, "tcBorders", side);
                            String string = "insideV";
                            if (childElem == null) {
                                // fall back to the table borders, outer or inner depending on the cell position
                                if (side.equals("top")) {
                                    childElem = findNestedChild(decl, "tblBorders", rj.row == 0 ? "top" : "insideH");
                                } else {
                                    if (side.equals("bottom")) {
                                        // Example: a cell in row 1 with rowSpan 2 in a 3-row table
                                        // gives 1 + 2 >= 3, so it takes the table's bottom border.
                                        // A cell in row 0 spanning one row takes insideH.
                                        string = rj.row + rj.rowSpan >= rowElems.size() ? "bottom" : "insideH";
                                    } else if (side.equals("left")) {
                                        string = rj.gridColumn == 0 ? "left" : "insideV";
                                    } else if (rj.gridColumn + rj.colSpan >= length) {
                                        string = "right";
                                    }
                                    childElem = findNestedChild(decl, "tblBorders", string);
                                }
                            }
                            String brdVal = getAttributeValue("val", childElem);
                            String arg = brdVal;
                            // double stays double; single and thick become solid; dotted stays
                            // dotted; dashed, dashSmallGap, dotDash and dotDotDash become dashed.
                            // Every other value, including a missing one, becomes none.
                            String brdStyle = "double".equals(arg) ? "double" : ("single".equals(arg) || "thick".equals(arg)) ? "solid" : "dotted".equals(arg) ? "dotted" : ("dashed".equals(arg) || "dashSmallGap".equals(arg) || "dotDash".equals(arg) || "dotDotDash".equals(arg)) ? "dashed" : "none";
                            Double brdWidth = parseNumber(getAttributeValue("sz", childElem));
                            // A size in (0, 96] is divided by 6, so sz="12" gives 2.0. A missing
                            // or out-of-range size gives 1.0 for a visible style and 0 for none.
                            double dbrdWidth = (brdWidth == null || brdWidth.doubleValue() <= 0.0d || brdWidth.doubleValue() > 96.0d) ? brdStyle.equals("none") ? 0.0d : 1.0d : brdWidth.doubleValue() / 6.0d;
                            String brdColor = getAttributeValue("color", childElem);
                            String brdThemeColor = crashReporter.getThemeColor(getAttributeValue("themeColor", childElem));
                            String mrwColor = resolveColor(brdColor, brdThemeColor);
                            JSONObject brdData = new JSONObject().put("style", brdStyle).put("width", dbrdWidth);
                            // Black is used when there is neither a theme color nor a valid
                            // six-digit hex color, for example color="auto".
                            border.put(side, brdData.put("color", mrwColor != null ? mrwColor : "#000000"));
                        }
                        rj.cellData.put("borders", border);
                    }
                    // Only tables whose rows all parsed are added; their "table" value still
                    // refers to the position in tblElems.
                    tables.put(tableData);
                }
            }
        }
        return tables;
    }

    /**
     * Tests presence only, so an empty value counts. It matches by local name or qualified name in
     * any namespace, so "val" matches both w:val and an unprefixed val.
     */
    public static boolean hasAttribute(String attrName, Element elem) {
        NamedNodeMap attrs = elem.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            if (attrName.equals(attr.getLocalName()) || attrName.equals(attr.getNodeName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether the node is a WordprocessingML element with the specified local name
     * (any name, if null).
     */
    public static boolean isWordElement(Node node, String defVal) {
        // A null name accepts any local name. Both accepted namespace URIs are WordprocessingML
        // namespaces, so elements from any other namespace are rejected.
        return (node instanceof Element) && (defVal == null || defVal.equals(node.getLocalName()))
                && ("http://schemas.openxmlformats.org/wordprocessingml/2006/main".equals(node.getNamespaceURI())
                || "http://purl.oclc.org/ooxml/wordprocessingml/main".equals(node.getNamespaceURI()));
    }

    /**
     * Accepts an optional sign, digits and an optional fraction that has digits. Exponents,
     * whitespace and a leading dot are rejected: "12.5" gives 12.5, while ".5", "1e3" and " 7"
     * give null.
     */
    public static Double parseNumber(String value) {
        try {
            if (value != null && !value.isEmpty() && value.matches("[-+]?[0-9]+(?:\\.[0-9]+)?")) {
                double num = Double.parseDouble(value);
                if (Double.isFinite(num)) {
                    return Double.valueOf(num);
                }
            }
        } catch (NumberFormatException e) {
        }
        return null;
    }

    /**
     * Returns the value of the specified attribute, an empty string if it is missing, or null
     * if it is ambiguous or in a foreign namespace.
     */
    public static String getUniqueAttribute(String name, Element elem) {
        if (elem == null) {
            return "";
        }
        String resultVal = null;
        NamedNodeMap attsList = elem.getAttributes();
        for (int attInd = 0; attInd < attsList.getLength(); attInd++) {
            Node att = attsList.item(attInd);
            // Namespace declaration attributes are ignored. A match counts by local or qualified
            // name.
            if (!"http://www.w3.org/2000/xmlns/".equals(att.getNamespaceURI()) && (name.equals(att.getLocalName()) || name.equals(att.getNodeName()))) {
                // A second match makes the value ambiguous, and an attribute in a namespace other
                // than the element's is rejected. An unprefixed attribute has no namespace and is
                // accepted. Example: w:gutter="0" on pgMar gives "0", while having both gutter and
                // w:gutter gives null.
                if (resultVal != null || (att.getNamespaceURI() != null && !elem.getNamespaceURI().equals(att.getNamespaceURI()))) {
                    return null;
                }
                resultVal = att.getNodeValue();
            }
        }
        return resultVal != null ? resultVal : "";
    }

    /**
     * Returns the JSON data structure representing all section properties elements contained
     * in the specified document body element.
     */
    public static JSONObject buildSectionsJson(Element bodyElem, IdentityHashMap<Element, Integer> elemAnchorInd) throws JSONException {
        // Returns a single page setup when there is no sectPr, or exactly one placed directly in
        // the body. Otherwise it returns an object with a "sections" array, the widest paperWidth,
        // and paperHeight only when all heights agree. Any structure it cannot map gives null.
        if (bodyElem != null) {
            ArrayList<Element> sectElems = getDescendantElements("sectPr", bodyElem);
            if (sectElems.isEmpty()) {
                return buildPageSetup(null);
            }
            // In this single-section case the result keeps contentWidth and has no "start", unlike
            // the entries in the multi-section array.
            if (sectElems.size() == 1 && sectElems.get(0).getParentNode() == bodyElem && hasOnlyChild("sectPr", bodyElem, sectElems.get(0))) {
                return buildPageSetup(sectElems.get(0));
            }
            if (sectElems.size() <= 128) {
                JSONArray sectArr2 = new JSONArray();
                // whether a section properties element was found directly in the body
                boolean inbody = false;
                // whether a paragraph section ended, and the next section starts at the next body child
                boolean paraSectPending = false;
                // insInd2 is the start anchor of the section being collected. maxAnchorInd is one
                // past the last anchor index seen so far in document order.
                int insInd2 = 0;
                int maxAnchorInd = 0;
                NodeList allElems = bodyElem.getElementsByTagName("*");
                for (int i = 0; i < allElems.getLength(); i++) {
                    Element curElem = (Element) allElems.item(i);
                    Node curParent = curElem.getParentNode();
                    if (curParent == bodyElem) {
                        // Once a body-level sectPr has been seen, any further body child makes the
                        // layout unsupported.
                        if (inbody) {
                            return null;
                        }
                        // After a paragraph-level section ends, the next body child opens the new
                        // section at the current anchor count.
                        if (paraSectPending) {
                            paraSectPending = false;
                            insInd2 = maxAnchorInd;
                        }
                    }
                    if (isWordElement(curElem, "sectPr")) {
                        inbody = curParent == bodyElem;
                        // A non-body sectPr must sit in the pPr of a paragraph that is itself a
                        // direct body child, and that parent must hold only this sectPr. Paragraph
                        // sections are always appended. A body sectPr is appended only when its
                        // section already holds anchors or no section exists yet. A failed append
                        // gives null.
                        if (!inbody && (!isWordElement(curParent, "pPr") || !isWordElement(curParent.getParentNode(), "p") || curParent.getParentNode().getParentNode() != bodyElem)
                                || !hasOnlyChild("sectPr", (Element) curParent, curElem)
                                || (!inbody || insInd2 < maxAnchorInd || sectArr2.length() == 0) && !appendSection(sectArr2, curElem, insInd2)) {
                            return null;
                        }
                        paraSectPending = !inbody;
                    }
                    // This lookup runs after the sectPr check, so a paragraph's anchor, reached
                    // earlier in document order, already counts toward the section it closes.
                    Integer nestedResult = elemAnchorInd.get(curElem);
                    if (nestedResult != null) {
                        maxAnchorInd = nestedResult.intValue() + 1;
                    }
                }
                // When the body had no final sectPr and anchors follow the last paragraph section,
                // those anchors get a default section from buildPageSetup(null). At least one
                // section must exist.
                if ((inbody || paraSectPending || insInd2 >= maxAnchorInd || appendSection(sectArr2, null, insInd2)) && sectArr2.length() != 0) {
                    // Example: section widths 793.7 and 1122.5 give paperWidth 1122.5. Differing
                    // heights leave paperHeight out.
                    double firPaperHeight = sectArr2.getJSONObject(0).getDouble("paperHeight");
                    boolean success = true;
                    double maxpaperWidth = 0.0d;
                    for (int i = 0; i < sectArr2.length(); i++) {
                        JSONObject sect = sectArr2.getJSONObject(i);
                        maxpaperWidth = Math.max(maxpaperWidth, sect.getDouble("paperWidth"));
                        success &= firPaperHeight == sect.getDouble("paperHeight");
                    }
                    JSONObject insInd3 = new JSONObject().put("paperWidth", maxpaperWidth).put("sections", sectArr2);
                    if (success) {
                        insInd3.put("paperHeight", firPaperHeight);
                    }
                    return insInd3;
                }
            }
        }
        return null;
    }

    /**
     * Returns the integer value of the specified attribute, the default value if it is missing,
     * or -1 if it is invalid.
     */
    public static int getIntAttribute(Element elem, String name, int defaultVal) {
        // A missing attribute, or a null element, gives the default; an ambiguous attribute gives
        // -1. Only 1 to 6 unsigned digits up to 150000 are accepted: "11906" gives 11906, while
        // "-5" and "1e3" give -1.
        String value = getUniqueAttribute(name, elem);
        if (value != null) {
            if (value.isEmpty()) {
                return defaultVal;
            }
            if (value.matches("[0-9]{1,6}")) {
                int res = Integer.parseInt(value);
                if (res <= 150000) {
                    return res;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first child element with the specified name found in the specified elements,
     * searching from the last element to the first one.
     */
    public static Element findLastChildElement(String tagName, ArrayList<Element> parentList) {
        // Returns the first matching child of the last entry that has one. Together with list
        // order, this lets the most specific property element win.
        for (int lCallScratch42 = parentList.size() - 1; lCallScratch42 >= 0; lCallScratch42--) {
            Element child = getFirstChildElement(tagName, parentList.get(lCallScratch42));
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * A pct width in (0, 5000] becomes widthPercent = w / 50, so 2500 gives 50. A dxa or untyped
     * width becomes width = w / 15 when positive, so 3000 gives 200. Other types such as auto or
     * nil, and non-numeric values, write nothing.
     */
    public static void putWidth(JSONObject osData, Element wElem) throws JSONException {
        String widthType = getAttributeValue("type", wElem);
        String width = getAttributeValue("w", wElem);
        Double widthNum = parseNumber(width);
        if (widthNum != null) {
            if (widthType.equals("pct")) {
                if (widthNum.doubleValue() <= 0.0d || widthNum.doubleValue() > 5000.0d) {
                    return;
                }
                osData.put("widthPercent", widthNum.doubleValue() / 50.0d);
            } else if (widthType.equals("dxa") || widthType.isEmpty()) {
                Double ty = twipsToPoints(width);
                if (ty != null && ty.doubleValue() > 0.0d) {
                    osData.put("width", ty);
                }
            }
        }
    }

    /**
     * Returns the page setup of a single section, based on the section properties in the
     * passed XML element.
     *
     * @param sectPrElem
     *  The XML element that refers to section properties (the element `w:sectPr`, whose
     *  children contain the section settings), or null for default page setup.
     *
     * @return The page setup, or null if invalid.
     */
    public static JSONObject buildPageSetup(Element sectPrElem) throws JSONException {
        JSONObject pgsetup;
        double contentWidth;
        // The first block computes a fallback holding only contentWidth from the raw values,
        // including the gutter. It is returned wherever the layout below proves unsupported.
        Element pgSzElem = getFirstChildElement("pgSz", sectPrElem);
        Element pgMarElem = getFirstChildElement("pgMar", sectPrElem);
        Double inputVal = twipsToPoints(getAttributeValue("w", pgSzElem));
        Double leftMargin = twipsToPoints(getAttributeValue("left", pgMarElem));
        Double rightMargin = twipsToPoints(getAttributeValue("right", pgMarElem));
        Double gutter = twipsToPoints(getAttributeValue("gutter", pgMarElem));
        if (inputVal != null && leftMargin != null && rightMargin != null) {
            contentWidth = inputVal.doubleValue() - leftMargin.doubleValue() - rightMargin.doubleValue();
            if (gutter != null) {
                contentWidth -= gutter.doubleValue();
            }
            if (contentWidth <= 0.0d || contentWidth > 10000.0d) {
                pgsetup = null;
            } else {
                pgsetup = new JSONObject().put("contentWidth", contentWidth);
            }
        } else {
            pgsetup = null;
        }
        if (sectPrElem != null) {
            // only simple page layouts are supported completely
            if (!hasOnlyChild("pgSz", sectPrElem, pgSzElem) || !hasOnlyChild("pgMar", sectPrElem, pgMarElem) || !hasOnlyChild("rtlGutter", sectPrElem, null) || !hasOnlyChild("mirrorMargins", sectPrElem, null)) {
                return pgsetup;
            }
            String gutterVal = getUniqueAttribute("gutter", pgMarElem);
            // The gutter must be absent or made of zeros only; an ambiguous gutter also falls
            // back.
            if (gutterVal == null || (!gutterVal.isEmpty() && !gutterVal.matches("0{1,6}"))) {
                return pgsetup;
            }
            Element colsElem = getFirstChildElement("cols", sectPrElem);
            if (!hasOnlyChild("cols", sectPrElem, colsElem)) {
                return pgsetup;
            }
            if (colsElem != null) {
                String colNum = getUniqueAttribute("num", colsElem);
                // Columns are accepted only for a single column, with num missing or "1" and no
                // col children.
                if (colNum == null || (!colNum.isEmpty() && !colNum.equals("1")) || !hasOnlyChild("col", colsElem, null)) {
                    return pgsetup;
                }
            }
        }
        int paperWidth = 11906;
        int widthVal = getIntAttribute(pgSzElem, "w", 11906);
        int paperHeight = 16838;
        int heightVal = getIntAttribute(pgSzElem, "h", 16838);
        int leftMar = getIntAttribute(pgMarElem, "left", 1800);
        int rightMar = getIntAttribute(pgMarElem, "right", 1800);
        int topMar = getIntAttribute(pgMarElem, "top", 1440);
        int bottomMar = getIntAttribute(pgMarElem, "bottom", 1440);
        // getIntAttribute gives -1 for invalid values, and a size of 0 is treated as missing.
        // Example: with no sectPr, the defaults give 11906 - 1800 - 1800 = 8306, so contentWidth
        // is about 553.7 and paperWidth about 793.7.
        if (widthVal != 0) {
            paperWidth = widthVal;
        }
        if (heightVal != 0) {
            paperHeight = heightVal;
        }
        if (paperWidth < 1200 || leftMar < 0 || rightMar < 0) {
            return pgsetup;
        }
        int contentTwips = paperWidth - leftMar - rightMar;
        if (contentTwips < 1200) {
            return pgsetup;
        }
        JSONObject pageData = new JSONObject().put("contentWidth", contentTwips / 15.0d).put("paperWidth", paperWidth / 15.0d).put("marginLeft", leftMar / 15.0d).put("marginRight", rightMar / 15.0d);
        // A height that is invalid or under 1200 leaves paperHeight out, and appendSection then
        // rejects the result.
        if (paperHeight < 1200) {
            return pageData;
        }
        pageData.put("paperHeight", paperHeight / 15.0d);
        // Margins are written only when both are non-negative and leave room on the page: 1440 +
        // 1440 < 16838 gives marginTop and marginBottom of 96.0.
        if (topMar >= 0 && bottomMar >= 0 && ((long) topMar) + bottomMar < paperHeight) {
            pageData.put("marginTop", topMar / 15.0d).put("marginBottom", bottomMar / 15.0d);
        }
        return pageData;
    }

    public static Double twipsToPoints(String twips) {
        Double result = parseNumber(twips);
        // Values whose magnitude exceeds 150000 are rejected, and the rest are divided by 15.
        // Example: "1800" gives 120.0, "-300" gives -20.0, and "200000" gives null.
        if (result == null || Math.abs(result.doubleValue()) > 150000.0d) {
            return null;
        }
        return Double.valueOf(result.doubleValue() / 15.0d);
    }

    /**
     * Returns whether all child elements of the specified element with the specified element
     * name are represented by a single instance of the specified element. If the parameter
     * `el` is null, the method returns true, if there are not any direct child elements with
     * the specified name.
     */
    public static boolean hasOnlyChild(String name, Element elem, Element el) {
        // Compares local names in any namespace. A matching child that is not el, or a second
        // match, gives false. The final test requires a match exactly when el is given, so an el
        // that is not a child also gives false.
        boolean exists = false;
        Node child = elem.getFirstChild();
        while (child != null) {
            if (child instanceof Element) {
                if (name.equals(child.getLocalName())) {
                    if (exists || child != el) {
                        return false;
                    }
                    exists = true;
                }
            }
            child = child.getNextSibling();
        }
        return exists == (el != null);
    }

    public abstract boolean matches(char ch);
}

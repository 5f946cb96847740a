package net.telrario.officereader.services.officeedit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.DocumentReadMemoryGuard;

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

import unnamed.SafeEntityResolver;
import unnamed.CodeUtils;
import unnamed.CrashReportController;
import unnamed.QuietErrorHandler;
import unnamed.ViewThemeHelper;
import unnamed.SwitchingFunction;
import unnamed.SafeWordXmlHandler;
import unnamed.WordEditContext;
import unnamed.WordXmlUtils;
import unnamed.ImageSizeProvider;
import unnamed.DocxXmlUtils2;

public final class WordEditorCodec {
    public static final String[] runPropertyOrder = {
            "rStyle", "rFonts", "b", "bCs", "i", "iCs", "caps", "smallCaps", "strike",
            "dstrike", "outline", "shadow", "emboss", "imprint", "noProof", "snapToGrid",
            "vanish", "webHidden", "color", "spacing", "w", "kern", "position", "sz",
            "szCs", "highlight", "u", "effect", "bdr", "shd", "fitText", "vertAlign",
            "rtl", "cs", "em", "lang", "eastAsianLayout", "specVanish", "oMath"};
    public static final String[] paragraphPropertyOrder = {
            "pStyle", "keepNext", "keepLines", "pageBreakBefore", "framePr", "widowControl",
            "numPr", "suppressLineNumbers", "pBdr", "shd", "tabs", "suppressAutoHyphens",
            "kinsoku", "wordWrap", "overflowPunct", "topLinePunct", "autoSpaceDE",
            "autoSpaceDN", "bidi", "adjustRightInd", "snapToGrid", "spacing", "ind",
            "contextualSpacing", "mirrorIndents", "suppressOverlap", "jc", "textDirection",
            "textAlignment", "textboxTightWrap", "outlineLvl", "divId", "cnfStyle",
            "rPr", "sectPr", "pPrChange"};

    public static JSONObject describe(Map<String, byte[]> parts) throws IOException {
        return buildDocumentModel(parts, null);
    }

    public static JSONObject buildDocumentModel(Map<String, byte[]> parts, LinkedHashMap chartData)
            throws IOException {
        try {
            WordEditContext context = loadContext(parts, true);
            ArrayList<Element> texts = (ArrayList<Element>) context.texts;
            ArrayList<Element> images = (ArrayList<Element>) context.images;
            IdentityHashMap runIndexes = (IdentityHashMap) context.runIndexes;
            IdentityHashMap paragraphIndexes = (IdentityHashMap) context.paragraphIndexes;
            Document document = (Document) context.document;
            IdentityHashMap order = (IdentityHashMap) context.order;
            CrashReportController styles = CrashReportController.loadStyles(parts);
            JSONArray blocks = new JSONArray();
            int editableCount = 0;
            for (int index = 0; index < texts.size(); index += 1) {
                Element text = texts.get(index);
                Element run = findAncestor("r", text);
                Element paragraph = findAncestor("p", text);
                boolean editable = isEditableRun(text, document);
                if (editable) editableCount += 1;
                Element runProperties = getChild("rPr", run);
                Element paragraphProperties = getChild("pPr", paragraph);
                JSONObject block = new JSONObject().put("id", "word:" + index)
                        .put("text", text.getTextContent())
                        .put("editable", editable)
                        .put("bold", isToggleOn(getChild("b", runProperties)))
                        .put("italic", isToggleOn(getChild("i", runProperties)))
                        .put("underline", isEnabled(getChild("u", runProperties)))
                        .put("size", getFontSize(getChild("sz", runProperties)))
                        .put("align", getAlignment(getChild("jc", paragraphProperties)))
                        .put("paragraph", paragraphIndexes.get(paragraph))
                        .put("run", runIndexes.get(run))
                        .put("order", order.get(text))
                        .put("inTable", findAncestor("tc", text) != null)
                        .put("type", "text");
                Element styledRun = null;
                for (Node current = text.getParentNode(); current != null;
                     current = current.getParentNode()) {
                    if (CrashReportController.isWordElement(current, "r")) {
                        styledRun = (Element) current;
                        break;
                    }
                }
                Element styledParagraph = null;
                for (Node current = text.getParentNode(); current != null;
                     current = current.getParentNode()) {
                    if (CrashReportController.isWordElement(current, "p")) {
                        styledParagraph = (Element) current;
                        break;
                    }
                }
                JSONObject style = styles.buildTextStyle(styledRun, styledParagraph);
                Iterator<String> keys = style.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    block.put(key, style.get(key));
                }
                Element paragraphStyle = getChild("pStyle", paragraphProperties);
                if (paragraphStyle != null) {
                    block.put("style", getValAttribute(paragraphStyle));
                }
                Element cell = findAncestor("tc", text);
                if (cell != null) {
                    Element table = findAncestor("tbl", cell);
                    Element row = findAncestor("tr", cell);
                    block.put("table", ((IdentityHashMap) context.tableIndexes).get(table))
                            .put("row", indexAmongSiblings("tr", row))
                            .put("column", indexAmongSiblings("tc", cell));
                    Element gridSpan = getChild("gridSpan", getChild("tcPr", cell));
                    String span = null;
                    if (gridSpan != null) {
                        span = getValAttribute(gridSpan);
                    }
                    int colSpan;
                    if (span != null) {
                        try {
                            colSpan = Integer.parseInt(span);
                            if (colSpan <= 0) {
                                colSpan = 1;
                            }
                        } catch (NumberFormatException failure) {
                            colSpan = 1;
                        }
                    } else {
                        colSpan = 1;
                    }
                    block.put("colSpan", colSpan);
                }
                blocks.put(block);
            }
            JSONArray imageBlocks = new JSONArray();
            ViewThemeHelper placements = new ViewThemeHelper((byte) 10);
            IdentityHashMap<Element, JSONObject> imagesByNode = new IdentityHashMap<>();
            Map chartContext = null;
            for (int index = 0; index < images.size(); index += 1) {
                Element image = images.get(index);
                boolean chart = isChart(image);
                String attribute = !chart && !"imagedata".equals(image.getLocalName()) ? "embed" : "id";
                String relationId = image.getAttributeNS(
                        "http://schemas.openxmlformats.org/officeDocument/2006/relationships", attribute);
                String strictRelationId = image.getAttributeNS(
                        "http://purl.oclc.org/ooxml/officeDocument/relationships", attribute);
                if (!relationId.isEmpty() && !strictRelationId.isEmpty()
                        && !relationId.equals(strictRelationId)) continue;
                if (!relationId.isEmpty()) {
                    strictRelationId = relationId;
                }
                String imageId = "word-image:" + index;
                JSONObject description;
                if (chart) {
                    if (chartData != null && chartContext == null) {
                        chartContext = OfficeEditorImageSupport.prepareChartContext(
                                new SwitchingFunction((byte) 14, styles), false);
                    }
                    description = OfficeEditorImageSupport.resolveChart(parts, strictRelationId, imageId,
                            new ImageSizeProvider((byte) 27, image), chartContext, chartData);
                } else {
                    description = OfficeEditorImageSupport.resolve(parts, "word/document.xml",
                            strictRelationId, imageId);
                }
                if (description == null) continue;
                Element paragraph = findAncestor("p", image);
                Element run = findAncestor("r", image);
                description.put("paragraph", paragraphIndexes.get(paragraph))
                        .put("run", runIndexes.get(run))
                        .put("runIndex", runIndexes.get(run))
                        .put("order", order.get(image))
                        .put("inTable", findAncestor("tc", image) != null);
                Element cell = findAncestor("tc", image);
                if (cell != null) {
                    description.put("table", ((IdentityHashMap) context.tableIndexes).get(findAncestor("tbl", cell)))
                            .put("row", indexAmongSiblings("tr", findAncestor("tr", cell)))
                            .put("column", indexAmongSiblings("tc", cell));
                    Element gridSpan = getChild("gridSpan", getChild("tcPr", cell));
                    String span;
                    if (gridSpan == null) {
                        span = null;
                    } else {
                        span = getValAttribute(gridSpan);
                    }
                    int colSpan;
                    if (span != null) {
                        try {
                            colSpan = Integer.parseInt(span);
                            if (colSpan <= 0) {
                                colSpan = 1;
                            }
                        } catch (NumberFormatException failure) {
                            colSpan = 1;
                        }
                    } else {
                        colSpan = 1;
                    }
                    description.put("colSpan", colSpan);
                }
                putImageSize(description, image);
                JSONObject placement = placements.buildFloatingImageInfo(description, image);
                if (placement != null) {
                    description.put("placement", placement);
                }
                imagesByNode.put(image, description);
            }
            IdentityHashMap<Element, Element> selectedChoices = selectAlternateChoices(images, imagesByNode);
            for (Element image : images) {
                if (imagesByNode.containsKey(image) && isOutsideUnchosenChoice(image, selectedChoices)) {
                    imageBlocks.put(imagesByNode.get(image));
                }
            }
            ArrayList tables = (ArrayList) context.tables;
            JSONObject result = new JSONObject().put("kind", "word").put("blocks", blocks)
                    .put("images", imageBlocks)
                    .put("editable", editableCount > 0)
                    .put("editableCount", editableCount)
                    .put("tableCount", tables.size())
                    .put("hasPreservedObjects",
                            !getDescendantsByName("drawing", document.getDocumentElement()).isEmpty()
                                    || !getDescendantsByName("pict", document.getDocumentElement()).isEmpty()
                                    || !getDescendantsByName("object", document.getDocumentElement()).isEmpty());
            result.put("tableLayouts", DocxXmlUtils2.buildTables(tables, order, styles));
            Element body = getChild("body", document.getDocumentElement());
            JSONObject pageLayout = DocxXmlUtils2.buildSectionsJson(body, order);
            if (pageLayout != null) {
                result.put("pageLayout", pageLayout);
            }
            Map flow = (Map) context.flow;
            if (!flow.isEmpty()) {
                result.put("wordFlow", WordXmlUtils.describeFlow(flow, order, paragraphIndexes, styles));
            }
            JSONArray pageBreaks = WordXmlUtils.collectPageOrders(body, order);
            if (pageBreaks != null) {
                result.put("pageBreaks", pageBreaks);
            }
            return result;
        } catch (DocumentReadLimitException failure) {
            throw failure;
        } catch (JSONException | RuntimeException | IOException failure) {
            throw unsafe();
        }
    }

    public static Map<String, byte[]> apply(Map<String, byte[]> parts, JSONArray edits)
            throws IOException {
        try {
            WordEditContext context = loadContext(parts, false);
            Document document = (Document) context.document;
            ArrayList<Element> runs = (ArrayList<Element>) context.texts;
            if (edits == null) throw unsafe();
            CrashReportController styles = edits.length() == 0
                    ? null
                    : CrashReportController.loadStyles(parts);
            Set<Integer> seen = new HashSet<>();
            boolean changed = false;
            for (int index = 0; index < edits.length(); index += 1) {
                JSONObject edit = edits.getJSONObject(index);
                String id = edit.getString("id");
                if (!id.matches("word:(0|[1-9][0-9]*)")) throw unsafe();
                int runIndex;
                try {
                    runIndex = Integer.parseInt(id.substring(5));
                } catch (NumberFormatException failure) {
                    throw unsafe();
                }
                if (runIndex >= runs.size() || !seen.add(runIndex)) {
                    throw unsafe();
                }
                Element text = runs.get(runIndex);
                if (!isEditableRun(text, document)) {
                    throw unsafe();
                }
                Element styledRun = null;
                for (Node current = text.getParentNode(); current != null;
                     current = current.getParentNode()) {
                    if (CrashReportController.isWordElement(current, "r")) {
                        styledRun = (Element) current;
                        break;
                    }
                }
                Element styledParagraph = null;
                for (Node current = text.getParentNode(); current != null;
                     current = current.getParentNode()) {
                    if (CrashReportController.isWordElement(current, "p")) {
                        styledParagraph = (Element) current;
                        break;
                    }
                }

                JSONObject current =
                styles.buildTextStyle(styledRun, styledParagraph);
                Iterator<?> keys = edit.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    if (!"id".equals(key) && !"text".equals(key)
                            && !"bold".equals(key)
                            && !"italic".equals(key)
                            && !"underline".equals(key)
                            && !"size".equals(key)
                            && !"align".equals(key)) throw unsafe();
                }
                if (edit.has("text")) {
                    if (!(edit.get("text") instanceof String))
                        throw unsafe();
                    String value = edit.getString("text");
                    checkXmlChars(value);
                    if (!value.equals(text.getTextContent())) {
                        if (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0
                                || value.indexOf('\t') >= 0) throw unsafe();
                        text.setTextContent(value);
                        if (!value.isEmpty()
                                && (Character.isWhitespace(value.charAt(0))
                                || Character.isWhitespace(
                                value.charAt(value.length() - 1)))) {
                            text.setAttributeNS("http://www.w3.org/XML/1998/namespace",
                                    "xml:space", "preserve");
                        }
                        changed = true;
                    }
                }
                Element run = findAncestor("r", text);
                Element paragraph = findAncestor("p", text);
                if (edit.has("bold")) {
                    boolean value = getBooleanProperty("bold", edit);
                    if (value != current.getBoolean("bold"))
                        changed |= setToggleProperty(
                                run, "b", "bCs", value);
                }
                if (edit.has("italic")) {
                    boolean value = getBooleanProperty("italic", edit);
                    if (value != current.getBoolean("italic"))
                        changed |= setToggleProperty(
                                run, "i", "iCs", value);
                }
                if (edit.has("underline")) {
                    boolean value = getBooleanProperty("underline", edit);
                    Element properties = getChild("rPr", run);
                    Element underline = getChild("u", properties);
                    if (current.getBoolean("underline") != value) {
                        setValAttribute(value ? "single" : "none",
                                getOrInsertProperty(run, "rPr", "u",
                                        runPropertyOrder));
                        changed = true;
                    }
                }
                if (edit.has("size")) {
                    if (!(edit.get("size") instanceof Number))
                        throw unsafe();
                    double point = edit.getDouble("size");
                    double twips = point * 2.0;
                    if (!Double.isFinite(point) || point < 0.5
                            || point > 1638.0 || twips != Math.rint(twips))
                        throw unsafe();
                    if (point != current.getDouble("size")) {
                        for (String name : new String[]{"sz", "szCs"}) {
                            Element properties = getChild("rPr", run);
                            Element size = getChild(name, properties);
                            if (size == null || !Integer.toString(
                                    (int) twips).equals(getValAttribute(size))) {
                                Element inserted = getOrInsertProperty(
                                        run, "rPr", name, runPropertyOrder);
                                setValAttribute(Integer.toString((int) twips),
                                        inserted);
                                changed = true;
                            }
                        }
                    }
                }
                if (edit.has("align")) {
                    if (!(edit.get("align") instanceof String))
                        throw unsafe();
                    String value = edit.getString("align");
                    if (!"left".equals(value)
                            && !"center".equals(value)
                            && !"right".equals(value)
                            && !"justify".equals(value)
                            && !"distribute".equals(value))
                        throw unsafe();
                    Element properties = getChild("pPr", paragraph);
                    Element alignment = getChild("jc", properties);
                    if (!value.equals(current.getString("align"))) {
                        Element inserted = getOrInsertProperty(paragraph, "pPr",
                                "jc", paragraphPropertyOrder);
                        setValAttribute(
                                "justify".equals(value) ? "both" : value,
                                inserted);
                        changed = true;
                    }
                }
            }
            if (!changed) return Collections.emptyMap();
            LinkedHashMap<String, byte[]> result = new LinkedHashMap<>();
            result.put("word/document.xml", serializeDocument(document));
            return result;
        } catch (JSONException | RuntimeException failure) {
            throw unsafe();
        }
    }

    public static void checkXmlChars(String value) throws IOException {
        for (int index = 0; index < value.length(); index += 1) {
            char character = value.charAt(index);
            if ((character < 0x20 && character != '\t'
                    && character != '\r' && character != '\n')
                    || character == 0xfffe || character == 0xffff) {
                throw unsafe();
            }
            if (Character.isHighSurrogate(character)) {
                index += 1;
                if (index >= value.length()
                        || !Character.isLowSurrogate(value.charAt(index))) {
                    throw unsafe();
                }
            } else if (Character.isLowSurrogate(character)) {
                throw unsafe();
            }
        }
    }

    public static boolean isEditableRun(Element text, Document document) {
        Element run = findAncestor("r", text);
        Element paragraph = findAncestor("p", text);
        if (run == null || paragraph == null
                || !isElementNamed(text.getParentNode(), "r")
                || getDescendantsByName("t", run).size() != 1) return false;
        for (Node node = text; node != null; node = node.getParentNode()) {
            String name = node.getLocalName();
            if ("ins".equals(name) || "del".equals(name)
                    || "moveFrom".equals(name) || "moveTo".equals(name)
                    || "fldSimple".equals(name) || "AlternateContent".equals(name)
                    || "sdt".equals(name) || "hyperlink".equals(name)
                    || "txbxContent".equals(name)) return false;
        }
        for (Node child = run.getFirstChild(); child != null;
             child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE
                    && !isElementNamed(child, "rPr")
                    && !isElementNamed(child, "t")) return false;
        }
        return getDescendantsByName("fldChar", paragraph).isEmpty()
                && getDescendantsByName("instrText", paragraph).isEmpty()
                && getChild("pPrChange", getChild("pPr", paragraph)) == null
                && getChild("rPrChange", getChild("rPr", run)) == null
                && findAncestor("body", text) != null
                && document.getDocumentElement() != null;
    }

    public static ArrayList<Element> getDescendantsByName(
            String localName, Element root) {
        ArrayList<Element> result = new ArrayList<>();
        if (root == null) return result;
        NodeList children = root.getElementsByTagNameNS("*", localName);
        for (int index = 0; index < children.getLength(); index += 1) {
            if (isMainNamespace(children.item(index).getNamespaceURI())) {
                result.add((Element) children.item(index));
            }
        }
        return result;
    }

    // Picks one branch per mc:AlternateContent: pictures beat charts, and on a tie a Choice beats a Fallback.
    public static IdentityHashMap<Element, Element> selectAlternateChoices(
            ArrayList<Element> candidates,
            IdentityHashMap<Element, JSONObject> imagesByNode) {
        IdentityHashMap<Element, Element> selectedChoices = new IdentityHashMap<>();
        IdentityHashMap<Element, Integer> selectedScores = new IdentityHashMap<>();
        for (Element image : candidates) {
            if (!imagesByNode.containsKey(image)) continue;
            int score = isChart(image) ? 1 : 2;
            Node node = image;
            while ((node = node.getParentNode()) instanceof Element) {
                Element choice = (Element) node;
                if (!"http://schemas.openxmlformats.org/markup-compatibility/2006".equals(choice.getNamespaceURI())
                        || (!"Choice".equals(choice.getLocalName())
                        && !"Fallback".equals(choice.getLocalName()))) continue;
                Node wrapper = choice.getParentNode();
                if (!(wrapper instanceof Element)
                        || !"http://schemas.openxmlformats.org/markup-compatibility/2006".equals(wrapper.getNamespaceURI())
                        || !"AlternateContent".equals(wrapper.getLocalName())) {
                    continue;
                }
                Element wrapperElement = (Element) wrapper;
                Element previous = selectedChoices.get(wrapperElement);
                int previousScore = selectedScores.containsKey(wrapperElement)
                        ? selectedScores.get(wrapperElement)
                        : 0;
                if (score > previousScore
                        || (score == previousScore && previous != null
                        && "Fallback".equals(previous.getLocalName())
                        && "Choice".equals(choice.getLocalName()))) {
                    selectedChoices.put(wrapperElement, choice);
                    selectedScores.put(wrapperElement, score);
                }
            }
        }
        return selectedChoices;
    }

    public static boolean isOutsideUnchosenChoice(Element node,
                                                  IdentityHashMap<Element, Element> selectedChoices) {
        Node current = node;
        while ((current = current.getParentNode()) instanceof Element) {
            Node parent = current.getParentNode();
            if (parent instanceof Element
                    && "http://schemas.openxmlformats.org/markup-compatibility/2006".equals(parent.getNamespaceURI())
                    && "AlternateContent".equals(parent.getLocalName())
                    && selectedChoices.get(parent) != current) {
                return false;
            }
        }
        return true;
    }

    public static int indexAmongSiblings(String elementName, Element element) {
        if (element == null) return -1;
        int count = 0;
        for (Node current = element.getPreviousSibling(); current != null;
             current = current.getPreviousSibling()) {
            if (isElementNamed(current, elementName)) count += 1;
        }
        return count;
    }

    public static Element findAncestor(String localName, Element start) {
        for (Node current = start.getParentNode(); current != null;
             current = current.getParentNode()) {
            if (isElementNamed(current, localName)) return (Element) current;
        }
        return null;
    }

    public static boolean isMainNamespace(String namespace) {
        return "http://schemas.openxmlformats.org/wordprocessingml/2006/main".equals(namespace)
                || "http://purl.oclc.org/ooxml/wordprocessingml/main".equals(namespace);
    }

    public static boolean isToggleOn(Element element) {
        if (element == null) return false;
        String value = getValAttribute(element);
        return !"0".equals(value) && !"false".equals(value)
                && !"off".equals(value);
    }

    public static double getFontSize(Element element) {
        if (element != null) {
            try {
                double value = Double.parseDouble(getValAttribute(element));
                if (Double.isFinite(value) && value > 0 && value <= 3276) {
                    return value / 2.0;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return 12.0;
    }

    public static String getAlignment(Element element) {
        String value = getValAttribute(element);
        if ("center".equals(value) || "right".equals(value)
                || "distribute".equals(value)) return value;
        if ("both".equals(value)) return "justify";
        return "left";
    }

    public static boolean isEnabled(Element element) {
        return element != null && !"none".equals(getValAttribute(element)) && !"0".equals(getValAttribute(element));
    }

    public static void putImageSize(JSONObject target, Element node) throws JSONException {
        Element drawing = findAncestor("drawing", node);
        if (drawing != null) {
            Element extent = null;
            NodeList children = drawing.getElementsByTagNameNS("*", "extent");
            for (int index = 0; index < children.getLength(); index += 1) {
                Element candidate = (Element) children.item(index);
                if ("http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing".equals(candidate.getNamespaceURI())
                        || "http://purl.oclc.org/ooxml/drawingml/wordprocessingDrawing".equals(candidate.getNamespaceURI())) {
                    extent = candidate;
                    break;
                }
            }
            if (extent == null) return;
            double width = parseEmuToPixels(extent.getAttribute("cx"));
            double height = parseEmuToPixels(extent.getAttribute("cy"));
            if (width > 0 && height > 0) {
                target.put("width", width).put("height", height);
            }
            return;
        }
        Node parent = node.getParentNode();
        if (!(parent instanceof Element) || !"urn:schemas-microsoft-com:vml".equals(parent.getNamespaceURI())) return;
        for (String part : ((Element) parent).getAttribute("style").split(";")) {
            String[] pair = part.split(":", 2);
            if (pair.length != 2
                    || (!"width".equals(pair[0].trim()) && !"height".equals(pair[0].trim()))) continue;
            String value = pair[1].trim();
            double multiplier = value.endsWith("pt") ? 4.0 / 3.0 : (value.endsWith("px") ? 1.0 : 0.0);
            if (multiplier != 0.0) {
                try {
                    double pixels = Double.parseDouble(value.substring(0, value.length() - 2)) * multiplier;
                    if (Double.isFinite(pixels) && pixels > 0 && pixels <= 100000) {
                        target.put(pair[0].trim(), pixels);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    public static double parseEmuToPixels(String value) {
        try {
            double pixels = Long.parseLong(value) / 9525.0;
            if (pixels > 0 && pixels <= 100000) return pixels;
        } catch (NumberFormatException ignored) {
        }
        return -1;
    }

    public static boolean isChart(Element element) {
        return "chart".equals(element.getLocalName())
                && ("http://schemas.openxmlformats.org/drawingml/2006/chart".equals(element.getNamespaceURI())
                || "http://purl.oclc.org/ooxml/drawingml/chart".equals(element.getNamespaceURI()))
                && findAncestor("drawing", element) != null;
    }

    public static WordEditContext loadContext(
            Map<String, byte[]> parts, boolean collectFlowOrders) throws IOException {
        if (parts == null || parts.get("word/document.xml") == null) {
            throw unsafe();
        }
        for (String name : parts.keySet()) {
            if (name != null && name.toLowerCase(Locale.ROOT)
                    .startsWith("_xmlsignatures/")) throw unsafe();
        }
        byte[] settings = parts.get("word/settings.xml");
        if (settings != null) {
            Document settingsDocument = parseDocumentXml(settings);
            for (Element protection : getDescendantsByName(
                    "documentProtection",
                    settingsDocument.getDocumentElement())) {
                String enforcement = protection.getAttributeNS(
                        protection.getNamespaceURI(), "enforcement");
                if ("1".equals(enforcement) || "true".equals(enforcement)
                        || "on".equals(enforcement)) throw unsafe();
            }
        }
        Document document = parseDocumentXml(parts.get("word/document.xml"));
        Element root = document.getDocumentElement();
        if (!isElementNamed(root, "document")
                || getChild("body", root) == null) throw unsafe();
        WordEditContext context = new WordEditContext();
        context.images = new ArrayList<>();
        context.order = new IdentityHashMap<>();
        context.document = document;

        Element body = getChild(
                "body", document.getDocumentElement());
        Map<Element, String> flow;
        if (collectFlowOrders) { // tabs, line breaks and blank paragraphs, at most 4096 entries
            flow = new LinkedHashMap<>();
            scan:
            for (Node child = body.getFirstChild(); child != null;
                 child = child.getNextSibling()) {
                if (!WordXmlUtils.isWordprocessingElement(child, "p")) continue;
                LinkedHashMap<Element, String> paragraph = new LinkedHashMap<>();
                Element properties = null;
                boolean runsStarted = false;
                boolean sawProperties = false;
                for (Node childNode = child.getFirstChild(); childNode != null;
                     childNode = childNode.getNextSibling()) {
                    if (childNode instanceof Element) {
                        if (WordXmlUtils.isWordprocessingElement(childNode, "pPr")) {
                            if (sawProperties || runsStarted
                                    || WordXmlUtils.findChildElement(childNode, "pPrChange") != null) {
                                continue scan;
                            }
                            properties = (Element) childNode;
                            sawProperties = true;
                            continue;
                        }
                        if (!WordXmlUtils.isWordprocessingElement(childNode, "r")) {
                            continue scan;
                        }
                    } else if (!WordXmlUtils.isIgnorableNode(childNode)) {
                        continue scan;
                    } else {
                        continue;
                    }
                    runsStarted = true;
                    Node runNode = childNode.getFirstChild();
                    boolean runProperties = false;
                    boolean hidden = false;
                    boolean sawText = false;
                    while (runNode != null) {
                        if (!(runNode instanceof Element)) {
                            if (WordXmlUtils.isIgnorableNode(runNode)) {
                                runNode = runNode.getNextSibling();
                                continue;
                            }
                            continue scan;
                        }
                        Element component = (Element) runNode;
                        if (WordXmlUtils.isWordprocessingElement(runNode, "rPr")) {
                            if (runProperties || sawText
                                    || WordXmlUtils.findChildElement(runNode, "rPrChange") != null) {
                                continue scan;
                            }
                            hidden = WordXmlUtils.isToggleOn(
                                    WordXmlUtils.findChildElement(runNode, "vanish"))
                                    || WordXmlUtils.isToggleOn(
                                    WordXmlUtils.findChildElement(runNode, "specVanish"));
                            runProperties = true;
                            runNode = runNode.getNextSibling();
                            continue;
                        }
                        if (WordXmlUtils.isWordprocessingElement(runNode, "t")) {
                            boolean hasNestedElement = false;
                            for (Node textNode = component.getFirstChild(); textNode != null;
                                 textNode = textNode.getNextSibling()) {
                                if (textNode instanceof Element) {
                                    hasNestedElement = true;
                                    break;
                                }
                            }
                            if (hasNestedElement) continue scan;
                            sawText = true;
                            runNode = runNode.getNextSibling();
                            continue;
                        }
                        if (!WordXmlUtils.isWordprocessingElement(runNode, "tab")
                                && !WordXmlUtils.isWordprocessingElement(runNode, "br")
                                && !WordXmlUtils.isWordprocessingElement(runNode, "cr")) {
                            continue scan;
                        }
                        for (Node childNode2 = component.getFirstChild();
                             childNode2 != null;
                             childNode2 = childNode2.getNextSibling()) {
                            if (!WordXmlUtils.isIgnorableNode(childNode2)) continue scan;
                        }
                        if (hidden) {
                            sawText = true;
                            runNode = runNode.getNextSibling();
                            continue;
                        }
                        if (WordXmlUtils.isWordprocessingElement(runNode, "tab")) {
                            paragraph.put(component, "tab");
                        } else if (WordXmlUtils.isWordprocessingElement(runNode, "cr")) {
                            paragraph.put(component, "lineBreak");
                        } else {
                            String type = WordXmlUtils.getAttributeValue("type", component);
                            String clear = WordXmlUtils.getAttributeValue("clear", component);
                            if ((type.isEmpty() || "textWrapping".equals(type))
                                    && (clear.isEmpty() || "none".equals(clear))) {
                                paragraph.put(component, "lineBreak");
                            }
                        }
                        if (paragraph.size() > 4096) {
                            flow = Collections.emptyMap();
                            break scan;
                        }
                        sawText = true;
                        runNode = runNode.getNextSibling();
                    }
                }
                if (!runsStarted
                        && WordXmlUtils.findChildElement(properties, "sectPr") == null
                        && WordXmlUtils.findChildElement(properties, "numPr") == null) {
                    paragraph.put((Element) child, "blank");
                }
                if (paragraph.size() > 4096 - flow.size()) {
                    flow = Collections.emptyMap();
                    break;
                }
                flow.putAll(paragraph);
            }
        } else {
            flow = Collections.emptyMap();
        }
        context.flow = flow;

        context.texts = getDescendantsByName("t", root);
        ArrayList<Element> paragraphs = getDescendantsByName("p", root);
        ArrayList<Element> runs = getDescendantsByName("r", root);
        ArrayList<Element> tables = getDescendantsByName("tbl", root);
        context.tables = tables;
        context.paragraphIndexes = WordEditContext.indexElements(paragraphs);
        context.runIndexes = WordEditContext.indexElements(runs);
        context.tableIndexes = WordEditContext.indexElements(tables);
        int childOrder = 0;
        NodeList elements = root.getElementsByTagName("*");
        for (int index = 0; index < elements.getLength(); index += 1) {
            Element element = (Element) elements.item(index);
            if (isElementNamed(element, "t")
                    || ((Map) context.flow).containsKey(element)) {
                ((IdentityHashMap) context.order).put(element, childOrder++);
                continue;
            }
            String namespace = element.getNamespaceURI();
            if (("blip".equals(element.getLocalName()) && ("http://schemas.openxmlformats.org/drawingml/2006/main".equals(namespace) || "http://purl.oclc.org/ooxml/drawingml/main".equals(namespace)) && findAncestor("drawing", element) != null) || ("imagedata".equals(element.getLocalName()) && "urn:schemas-microsoft-com:vml".equals(namespace) && findAncestor("pict", element) != null) || isChart(element)) {
                if (findAncestor("p", element) != null
                        && findAncestor("r", element) != null
                        && findAncestor("body", element) != null) {
                    ((ArrayList) context.images).add(element);
                    ((IdentityHashMap) context.order).put(element, childOrder++);
                }
            }
        }
        return context;
    }

    public static boolean isElementNamed(Node node, String localName) {
        return node != null && node.getNodeType() == Node.ELEMENT_NODE
                && (localName.equals(node.getLocalName()) && isMainNamespace(node.getNamespaceURI()));
    }

    public static Element getChild(String localName, Element parent) {
        if (parent == null) return null;
        for (Node child = parent.getFirstChild(); child != null;
             child = child.getNextSibling()) {
            if (isElementNamed(child, localName)) return (Element) child;
        }
        return null;
    }

    public static boolean getBooleanProperty(
            String name, JSONObject value) throws IOException, JSONException {
        Object result = value.get(name);
        if (result instanceof Boolean) return (Boolean) result;
        throw unsafe();
    }

    public static boolean setToggleProperty(
            Element run, String local, String complexLocal, boolean enabled) {
        boolean changed = false;
        for (String name : new String[]{local, complexLocal}) {
            Element properties = getChild("rPr", run);
            Element child = getChild(name, properties);
            if (child == null || isToggleOn(child) != enabled) {
                Element property = getOrInsertProperty(
                        run, "rPr", name, runPropertyOrder);
                setValAttribute(enabled ? "1" : "0", property);
                changed = true;
            }
        }
        return changed;
    }

    public static Element getOrInsertProperty(Element run,
                                              String propertyLocal, String localName, String[] order) {
        Element properties = getChild(propertyLocal, run);
        if (properties == null) {
            properties = createWordElement(propertyLocal, run);
            run.insertBefore(properties, run.getFirstChild());
        }
        Element existing = getChild(localName, properties);
        if (existing != null) return existing;
        int schemaIndex = Integer.MAX_VALUE;
        for (int index = 0; index < order.length; index += 1) {
            if (order[index].equals(localName)) {
                schemaIndex = index;
                break;
            }
        }
        Element inserted = createWordElement(localName, run);
        for (Node child = properties.getFirstChild(); child != null;
             child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE || !isMainNamespace(child.getNamespaceURI())) continue;
            int existingIndex = Integer.MAX_VALUE;
            String childName = child.getLocalName();
            for (int index = 0; index < order.length; index += 1) {
                if (order[index].equals(childName)) {
                    existingIndex = index;
                    break;
                }
            }
            if (existingIndex > schemaIndex) {
                properties.insertBefore(inserted, child);
                return inserted;
            }
        }
        properties.appendChild(inserted);
        return inserted;
    }

    public static String getValAttribute(Element element) {
        if (element == null) return "";
        String value = element.getAttributeNS(element.getNamespaceURI(), "val");
        if (value.isEmpty()) return element.getAttribute("val");
        return value;
    }

    public static void setValAttribute(String value, Element element) {
        String prefix = element.getPrefix();
        String qualifiedName = prefix == null || prefix.isEmpty()
                ? "w:val" : prefix.concat(":val");
        element.setAttributeNS(element.getNamespaceURI(), qualifiedName, value);
        if (prefix == null || prefix.isEmpty()) {
            element.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:w",
                    element.getNamespaceURI());
        }
    }

    public static Element createWordElement(String localName, Element like) {
        String prefix = like.getPrefix();
        String qualifiedName = prefix == null || prefix.isEmpty()
                ? localName : CodeUtils.concatThree(prefix, ":", localName);
        return like.getOwnerDocument().createElementNS(like.getNamespaceURI(), qualifiedName);
    }

    public static Document parseDocumentXml(byte[] data) throws IOException {
        try {
            String text;
            if (data.length >= 2 && data[0] == (byte) 0xff
                    && data[1] == (byte) 0xfe) {
                text = new String(data, StandardCharsets.UTF_16LE);
            } else if (data.length >= 2 && data[0] == (byte) 0xfe
                    && data[1] == (byte) 0xff) {
                text = new String(data, StandardCharsets.UTF_16BE);
            } else if (data.length >= 2 && data[0] == '<' && data[1] == 0) {
                text = new String(data, StandardCharsets.UTF_16LE);
            } else if (data.length >= 2 && data[0] == 0 && data[1] == '<') {
                text = new String(data, StandardCharsets.UTF_16BE);
            } else {
                text = new String(data, StandardCharsets.UTF_8);
            }
            if (text.indexOf('\u0000') >= 0 || text.contains("<!DOCTYPE")
                    || text.contains("<!ENTITY")) throw unsafe();
            long elementCount = countXmlElements(data);
            new DocumentReadMemoryGuard().checkAllocation(
                    data.length * 3L + (elementCount << 7));
            DocumentBuilderFactory factory =
                    DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature(
                        "http://xml.org/sax/features/external-general-entities",
                        false);
            } catch (ParserConfigurationException ignored) {
            }
            try {
                factory.setFeature(
                        "http://xml.org/sax/features/external-parameter-entities",
                        false);
            } catch (ParserConfigurationException ignored) {
            }
            try {
                factory.setFeature(
                        "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                        false);
            } catch (ParserConfigurationException ignored) {
            }
            try {
                factory.setFeature(
                        "http://apache.org/xml/features/disallow-doctype-decl",
                        true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(new SafeEntityResolver((byte) 8));
            builder.setErrorHandler(new QuietErrorHandler((byte) 1));
            Document document = builder.parse(new ByteArrayInputStream(data));
            if (document.getDoctype() != null) throw unsafe();
            return document;
        } catch (ParserConfigurationException | SAXException
                 | RuntimeException failure) {
            throw unsafe();
        }
    }

    public static long countXmlElements(byte[] data) throws IOException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            for (String feature : new String[]{
                    "http://xml.org/sax/features/external-general-entities",
                    "http://xml.org/sax/features/external-parameter-entities",
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd"
            }) {
                try {
                    reader.setFeature(feature, false);
                } catch (SAXException ignored) {
                }
            }
            SafeWordXmlHandler handler = new SafeWordXmlHandler();
            reader.setContentHandler(handler);
            reader.setEntityResolver(handler);
            reader.setErrorHandler(handler);
            try {
                reader.setProperty(
                        "http://xml.org/sax/properties/lexical-handler", handler);
            } catch (SAXException ignored) {
                throw unsafe();
            }
            reader.parse(new InputSource(new ByteArrayInputStream(data)));
            return handler.eventCount;
        } catch (ParserConfigurationException | SAXException
                 | RuntimeException failure) {
            throw unsafe();
        }
    }

    public static byte[] serializeDocument(Document document) throws IOException {
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            try {
                factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            } catch (TransformerConfigurationException ignored) {
            }
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(document), new StreamResult(output));
            return OfficeEditorXmlEncoding.finish(output.toByteArray());
        } catch (TransformerException | RuntimeException failure) {
            throw unsafe();
        }
    }

    public static IOException unsafe() {
        return new IOException("Word document is not safely editable");
    }
}

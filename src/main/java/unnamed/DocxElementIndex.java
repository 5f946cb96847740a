/*
 * Builds identity maps that turn elements of a parsed Word document into integer positions, and
 * can first look for blank content among the body's paragraphs. The DOM constructor gathers
 * paragraphs, runs, tables and text elements, maps each to its index in its own list, then walks
 * every element once to give text nodes, recorded blank items, VML text boxes and in-run images
 * one shared running position. The blank scan must finish before that walk, because skippedNodes
 * decides which elements get a position. The other constructors only store given values or empty
 * containers.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import net.telrario.officereader.services.officeedit.WordEditorCodec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Index over a parsed DOCX document: paragraphs, runs and tables by position, plus the blank
 * paragraphs, tabs, line breaks, VML text boxes and images found in it.
 */
public final class DocxElementIndex {

    /**
     * Cap on skippedNodes entries: a scan that would go past it leaves skippedNodes empty rather
     * than partly filled.
     */
    private static final int MAX_SKIPPED_NODES = 4096;
    /**
     * Once this many VML text boxes are collected, later candidates are checked only as possible
     * images.
     */
    private static final int MAX_VML_TEXTBOXES = 128;

    /**
     * Fields are typed Object because each constructor stores different kinds: array lists and
     * identity maps from the DOM, hash sets and hash maps from the stream constructor, and
     * whatever the first constructor is passed.
     */
    public final Object tables;
    public final Object textboxElements;
    public final Object paragraphIndex;
    public final Object runIndex;
    public final Object textElements;
    public final Object tableIndex;
    public final Object elementIndex;
    public final Object skippedNodes;
    public final Object document;
    /**
     * The only non-final field; the stream constructor never assigns it, so it stays null there.
     */
    public Object drawingElements;

    /**
     * Stores its ten arguments unchanged and does no indexing.
     */
    public DocxElementIndex(ComponentProvider document, dramerex.SdkOptional textElements, ComponentProvider tables,
            ComponentProvider drawingElements, dramerex.qn0 textboxElements, dramerex.qn0 paragraphIndex,
            ComponentProvider runIndex, dramerex.qn0 tableIndex, ComponentProvider elementIndex,
            ComponentProvider skippedNodes) {
        super();
        this.document = document;
        this.textElements = textElements;
        this.tables = tables;
        this.drawingElements = drawingElements;
        this.textboxElements = textboxElements;
        this.paragraphIndex = paragraphIndex;
        this.runIndex = runIndex;
        this.tableIndex = tableIndex;
        this.elementIndex = elementIndex;
        this.skippedNodes = skippedNodes;
    }

    /**
     * indexDrawingContent turns on both the blank scan of body paragraphs and the VML text box
     * search; images are indexed either way.
     */
    public DocxElementIndex(Document document, boolean indexDrawingContent) {
        super();
        this.drawingElements = new ArrayList<>();
        this.textboxElements = new ArrayList<>();
        this.elementIndex = new IdentityHashMap<>();
        this.document = document;
        Element documentElement = document.getDocumentElement();
        Map<Node, String> blankElements;
        if (indexDrawingContent) {
            // Only direct children of body are scanned, so paragraphs inside tables or text boxes
            // never get blank entries.
            Node body = WordEditorCodec.findFirst("body", documentElement);
            blankElements = new LinkedHashMap<>();
            paragraphs:
            for (Node paragraphNode = body.getFirstChild(); paragraphNode != null;
                    paragraphNode = paragraphNode.getNextSibling()) {
                if (XmlUtil.hasName(paragraphNode, "p")) {
                    // Entries for one paragraph are gathered here and merged only when the whole
                    // paragraph was read without a disqualifying node.
                    Map<Node, String> newParagraphBlankElements = new LinkedHashMap<>();
                    Element paragraph = (Element) paragraphNode;
                    Node firstChild = paragraph.getFirstChild();
                    Element paragraphProperties = null;
                    // Ints used as booleans: whether a run has ended in this paragraph, and
                    // whether a pPr has been seen.
                    int paragraphHasNonBlankContent = 0;
                    int paragraphPropertiesOriginal = 0;
                    // Leaving this loop without reaching the merge below drops the whole paragraph.
                    while (true) {
                        paragraphDone:
                        {
                            if (firstChild != null) {
                                childDone:
                                {
                                    // A non-element child that is not ignorable, such as stray
                                    // text, drops the paragraph.
                                    if (!(firstChild instanceof Element)) {
                                        if (!XmlUtil.isIgnorable(firstChild)) {
                                            break;
                                        }
                                    } else {
                                        // Any element other than pPr or r also drops the
                                        // paragraph, through the plain break below.
                                        if (!XmlUtil.hasName(firstChild, "pPr")) {
                                            if (XmlUtil.hasName(firstChild, "r")) {
                                                // Run children are accepted only as one leading rPr
                                                // followed by t, tab, br or cr; anything else ends
                                                // the run early but keeps the entries already
                                                // recorded.
                                                Node runChild = firstChild.getFirstChild();
                                                int runHasProperties = 0;
                                                int runHasContent = 0;
                                                int runHidden = 0;
                                                runChildren:
                                                while (true) {
                                                    if (runChild != null) {
                                                        if (!(runChild instanceof Element)) {
                                                            if (!XmlUtil.isIgnorable(runChild)) {
                                                                break;
                                                            }
                                                            runChild = runChild.getNextSibling();
                                                            continue;
                                                        }
                                                        Element runElement = (Element) runChild;
                                                        if (XmlUtil.hasName(runChild, "rPr")) {
                                                            // A second rPr, an rPr after content, or one holding
                                                            // a tracked property change ends the run.
                                                            if (runHasProperties != 0 || runHasContent != 0
                                                                    || XmlUtil.findChild(runChild, "rPrChange") != null) {
                                                                break;
                                                            }
                                                            // A run hidden by vanish or specVanish still counts
                                                            // its tabs and breaks as content, but they are not
                                                            // recorded.
                                                            runHidden = !XmlUtil.isOn(XmlUtil.findChild(runChild, "vanish"))
                                                                    && !XmlUtil.isOn(XmlUtil.findChild(runChild, "specVanish")) ? 0 : 1;
                                                            runHasProperties = 1;
                                                            runChild = runChild.getNextSibling();
                                                            continue;
                                                        }
                                                        textCheck:
                                                        {
                                                            // A t whose children are all non-elements counts as
                                                            // run content; a t with a child element falls
                                                            // through to the check below and ends the run.
                                                            if (XmlUtil.hasName(runChild, "t")) {
                                                                for (Node textChild = runElement.getFirstChild(); textChild != null;
                                                                        textChild = textChild.getNextSibling()) {
                                                                    if (textChild instanceof Element) {
                                                                        break textCheck;
                                                                    }
                                                                }
                                                                runHasContent = 1;
                                                                runChild = runChild.getNextSibling();
                                                                continue;
                                                            }
                                                        }
                                                        if (!XmlUtil.hasName(runChild, "tab") && !XmlUtil.hasName(runChild, "br")
                                                                && !XmlUtil.hasName(runChild, "cr")) {
                                                            break;
                                                        }
                                                        // A tab or break with any non-ignorable child ends
                                                        // the run.
                                                        for (Node breakChild = runElement.getFirstChild(); breakChild != null;
                                                                breakChild = breakChild.getNextSibling()) {
                                                            if (!XmlUtil.isIgnorable(breakChild)) {
                                                                break runChildren;
                                                            }
                                                        }
                                                        if (runHidden != 0) {
                                                            runHasContent = 1;
                                                            runChild = runChild.getNextSibling();
                                                            continue;
                                                        }
                                                        if (XmlUtil.hasName(runChild, "tab")) {
                                                            newParagraphBlankElements.put(runElement, "tab");
                                                        } else if (!XmlUtil.hasName(runChild, "cr")) {
                                                            // A br is recorded only as a plain text-wrapping
                                                            // break, with type empty or textWrapping and clear
                                                            // empty or none; page and column breaks are not
                                                            // recorded but the run goes on.
                                                            String type = XmlUtil.getAttribute("type", runElement);
                                                            String clear = XmlUtil.getAttribute("clear", runElement);
                                                            if ((type.isEmpty() || "textWrapping".equals(type))
                                                                    && (clear.isEmpty() || "none".equals(clear))) {
                                                                newParagraphBlankElements.put(runElement, "lineBreak");
                                                            }
                                                        } else {
                                                            newParagraphBlankElements.put(runElement, "lineBreak");
                                                        }
                                                        // Past the cap the run loop falls out to the check
                                                        // below, which then abandons the entire scan.
                                                        if (newParagraphBlankElements.size() <= MAX_SKIPPED_NODES) {
                                                            runHasContent = 1;
                                                            runChild = runChild.getNextSibling();
                                                            continue;
                                                        }
                                                    }
                                                    // Every run that ends, whether fully read or stopped
                                                    // early, marks the paragraph as having content, so a
                                                    // paragraph with any run is never tagged blank.
                                                    if (newParagraphBlankElements.size() <= MAX_SKIPPED_NODES) {
                                                        paragraphHasNonBlankContent = 1;
                                                        break childDone;
                                                    }
                                                    break paragraphDone;
                                                }
                                            }
                                            break;
                                        }
                                        // A second pPr, a pPr after a run, or one with a tracked
                                        // change drops the paragraph.
                                        if (paragraphPropertiesOriginal != 0 || paragraphHasNonBlankContent != 0
                                                || XmlUtil.findChild(firstChild, "pPrChange") != null) {
                                            break;
                                        }
                                        paragraphProperties = (Element) firstChild;
                                        paragraphPropertiesOriginal = 1;
                                    }
                                }
                                firstChild = firstChild.getNextSibling();
                                continue;
                            }
                            // Reached once all children were read. With no run, and no section or
                            // numbering properties, the paragraph element itself is tagged blank;
                            // if no pPr was seen, paragraphProperties is still null here.
                            if (paragraphHasNonBlankContent == 0
                                    && XmlUtil.findChild(paragraphProperties, "sectPr") == null
                                    && XmlUtil.findChild(paragraphProperties, "numPr") == null) {
                                newParagraphBlankElements.put(paragraph, "blank");
                            }
                        }
                        // Comparing with the room left avoids adding the two sizes. Example: with
                        // 4090 entries stored, a paragraph bringing 7 exceeds the 6 left, so the
                        // map is emptied and no later paragraph is scanned.
                        if (newParagraphBlankElements.size() > MAX_SKIPPED_NODES - blankElements.size()) {
                            blankElements = Collections.emptyMap();
                            break paragraphs;
                        }
                        blankElements.putAll(newParagraphBlankElements);
                        break;
                    }
                }
            }
        } else {
            blankElements = Collections.emptyMap();
        }
        this.skippedNodes = blankElements;
        this.textElements = WordEditorCodec.collectElements("t", documentElement);
        ArrayList paragraphElements = WordEditorCodec.collectElements("p", documentElement);
        ArrayList runElements = WordEditorCodec.collectElements("r", documentElement);
        this.tables = WordEditorCodec.collectElements("tbl", documentElement);
        // Each map gives an element its index in its own list, so paragraph, run and table
        // positions are counted apart from the elementIndex positions.
        this.paragraphIndex = indexElements(paragraphElements);
        this.runIndex = indexElements(runElements);
        this.tableIndex = indexElements((ArrayList) this.tables);
        // Text, skipped, text box and image elements get consecutive positions in document order.
        NodeList allElements = documentElement.getElementsByTagName("*");
        int position = 0;
        for (int i = 0; i < allElements.getLength(); i++) {
            Element element = (Element) allElements.item(i);
            // Text elements and every key of the blank map, including whole blank paragraphs, take
            // the next position. Example: a t, then a blank paragraph, then a recorded tab get 0,
            // 1 and 2.
            if (WordEditorCodec.hasLocalName(element, "t") || blankElements.containsKey(element)) {
                ((IdentityHashMap) this.elementIndex).put(element, position++);
                continue;
            }
            textbox:
            {
                // A text box candidate is a VML element directly under a pict that is either a
                // group or has a textbox child.
                if (indexDrawingContent && ((ArrayList) this.textboxElements).size() < MAX_VML_TEXTBOXES
                        && WordEditorCodec.hasLocalName(element.getParentNode(), "pict")) {
                    Pattern vmlPattern = VmlSupport.PATTERN;
                    if ("urn:schemas-microsoft-com:vml".equals(element.getNamespaceURI())
                            && (VmlSupport.hasLocalName(element, "group")
                            || VmlSupport.findChild("textbox", element) != null)) {
                        // Candidates nested in alternate content, text box content, deleted or
                        // moved-from text, or an embedded object are not collected; break textbox
                        // sends them on to the image checks.
                        for (Node ancestor = element.getParentNode(); ancestor instanceof Element;
                                ancestor = ancestor.getParentNode()) {
                            String localName = ancestor.getLocalName();
                            if ("AlternateContent".equals(localName) || "txbxContent".equals(localName)
                                    || "del".equals(localName) || "moveFrom".equals(localName)
                                    || "object".equals(localName)) {
                                break textbox;
                            }
                        }
                        ((ArrayList) this.textboxElements).add(element);
                        ((IdentityHashMap) this.elementIndex).put(element, position++);
                        continue;
                    }
                }
            }
            String namespaceURI = element.getNamespaceURI();
            // An image is a DrawingML blip, in either DrawingML namespace, under a drawing; or a
            // VML imagedata under a pict; or anything isMediaElement accepts.
            boolean drawingImage = "blip".equals(element.getLocalName())
                    && ("http://schemas.openxmlformats.org/drawingml/2006/main".equals(namespaceURI)
                    || "http://purl.oclc.org/ooxml/drawingml/main".equals(namespaceURI))
                    && WordEditorCodec.findAncestor("drawing", element) != null;
            boolean isImage = drawingImage
                    || "imagedata".equals(element.getLocalName())
                    && "urn:schemas-microsoft-com:vml".equals(namespaceURI)
                    && WordEditorCodec.findAncestor("pict", element) != null
                    || WordEditorCodec.isMediaElement(element);
            // An image must also have paragraph, run and body ancestors; lacking any one, it gets
            // no position and is not listed.
            if (!isImage || WordEditorCodec.findAncestor("p", element) == null
                    || WordEditorCodec.findAncestor("r", element) == null
                    || WordEditorCodec.findAncestor("body", element) == null) {
                continue;
            }
            ((ArrayList) this.drawingElements).add(element);
            ((IdentityHashMap) this.elementIndex).put(element, position++);
        }
    }

    /**
     * Gives the fields empty containers except tables, which takes DefaultValues.DEFAULT, and
     * document, which holds the stream; nothing is read from the stream here.
     */
    public DocxElementIndex(InputStream inputStream) {
        this.tables = DefaultValues.DEFAULT;
        this.textboxElements = new HashSet<>();
        this.paragraphIndex = new HashSet<>();
        this.runIndex = new HashSet<>();
        this.textElements = new ArrayList<>();
        this.tableIndex = new HashMap<>();
        this.elementIndex = new HashMap<>();
        this.skippedNodes = new HashMap<>();
        this.document = inputStream;
    }

    /**
     * Maps each element to its list index by identity, so distinct but equal-looking elements stay
     * apart. Example: for [a, b, c], b maps to 1; an element listed twice keeps its last index.
     */
    public static IdentityHashMap indexElements(ArrayList list) {
        IdentityHashMap map = new IdentityHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            map.put((Element) list.get(i), i);
        }
        return map;
    }
}

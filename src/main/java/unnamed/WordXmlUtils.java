/*
 * Helpers for reading WordprocessingML DOM trees, plus a Kotlin channel factory. Element tests go
 * through isWordElement, which checks the local name and the namespace, and findChildElement and
 * getAttributeValue build on it. collectPageOrders walks a body depth-first and uses a map from
 * elements to order numbers. It turns explicit page breaks and next-page sections into a sorted
 * JSON list of orders where pages begin. describeFlow turns flow marks into JSON records keyed by
 * those orders and by paragraph index.
 */
package unnamed;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ConflatedBufferedChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class WordXmlUtils {
    /** Creates a channel; each set bit of the mask replaces the matching argument with its default. */
    public static BufferedChannel createChannel(int capacity, BufferOverflow bufferOverflow, kotlin.jvm.functions.Function1 lambdaInvoker, int mask) {
        // Bits 1, 2 and 4 reset the capacity, the overflow and the lambda. For example, mask 3
        // gives capacity 0 with SUSPEND and so reaches BufferedChannel(0, ...) below.
        if ((mask & 1) != 0) {
            capacity = 0;
        }
        if ((mask & 2) != 0) {
            bufferOverflow = BufferOverflow.SUSPEND;
        }
        if ((mask & 4) != 0) {
            lambdaInvoker = null;
        }
        // -2 takes the library default capacity when overflow suspends. Any other overflow gets a
        // one-slot ConflatedBufferedChannel that applies that policy.
        if (capacity == -2) {
            if (bufferOverflow != BufferOverflow.SUSPEND) {
                return new ConflatedBufferedChannel(1, bufferOverflow, lambdaInvoker);
            }
            Object sentinel = Channel.Factory;
            Channel.Factory.getClass();
            return new BufferedChannel(Channel.Factory.getCHANNEL_DEFAULT_CAPACITY$kotlinx_coroutines_core(), lambdaInvoker);
        }
        // A suspending overflow on the conflated capacity becomes a one-slot channel that drops
        // the oldest element. Any other overflow goes through Log2.fail and yields null.
        if (capacity == -1) {
            if (bufferOverflow == BufferOverflow.SUSPEND) {
                return new ConflatedBufferedChannel(1, BufferOverflow.DROP_OLDEST, lambdaInvoker);
            }
            Log2.fail("CONFLATED capacity cannot be used with non-default onBufferOverflow");
            return null;
        }
        // A zero-capacity channel can only suspend, so any other overflow policy gets a one-slot
        // conflated channel instead.
        if (capacity == 0) {
            if (bufferOverflow == BufferOverflow.SUSPEND) {
                return new BufferedChannel(0, lambdaInvoker);
            }
            return new ConflatedBufferedChannel(1, bufferOverflow, lambdaInvoker);
        }
        if (capacity != Integer.MAX_VALUE) {
            return bufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(capacity, lambdaInvoker) : new ConflatedBufferedChannel(capacity, bufferOverflow, lambdaInvoker);
        }
        // Integer.MAX_VALUE always builds an unbounded BufferedChannel, whatever the overflow
        // policy.
        return new BufferedChannel(Integer.MAX_VALUE, lambdaInvoker);
    }

    public static void addPositiveOrder(TreeSet<Integer> set, int order) {
        // Order 0 is dropped, so a break before the first mapped content never adds a page start.
        if (order > 0) {
            set.add(Integer.valueOf(order));
        }
    }

    public static String getAttributeValue(String name, Element element) {
        // The attribute in the element's own namespace is tried first, then the unprefixed name.
        // DOM's getAttribute gives "" when the attribute is absent, so callers never see null.
        if (element.hasAttributeNS(element.getNamespaceURI(), name)) {
            return element.getAttributeNS(element.getNamespaceURI(), name);
        }
        return element.getAttribute(name);
    }

    public static Element findChildElement(String name, Element element) {
        // A null element yields null, which lets callers chain pPr and then pageBreakBefore
        // without checks.
        if (element != null) {
            for (Node firstChild = element.getFirstChild(); firstChild != null; firstChild = firstChild.getNextSibling()) {
                if (isWordElement(firstChild, name)) {
                    return (Element) firstChild;
                }
            }
        }
        return null;
    }

    /**
     * Collects the orders of body elements that start on a new page, or returns null
     * when there are none or more than 256.
     */
    public static JSONArray collectPageOrders(Element body, IdentityHashMap orderByElement) throws JSONException {
        // Explicit breaks and next-page section starts are kept in separate sets, so the section
        // starts can be left out when the section layout is irregular.
        TreeSet pageBreaks = new TreeSet();
        TreeSet sectionBreaks = new TreeSet();
        Node firstChild = body.getFirstChild();
        boolean finalSectionSeen = false;
        // order is one more than the number of the last mapped element visited so far. A break is
        // stored with that value: after an element mapped to 4, a break at the next paragraph is
        // stored as 5.
        int order = 0;
        int sectionStart = 0;
        // A sectPr in paragraph properties ends its section, but the change is applied only at the
        // next body child or after the walk.
        Element pendingSectPr = null;
        boolean irregularSections = false;
        while (firstChild != null) {
            if (firstChild instanceof Element) {
                Element element = (Element) firstChild;
                Node parentNode = element.getParentNode();
                if (parentNode == body) {
                    // Any body child after the body-level sectPr, which closes the last section,
                    // makes the layout irregular.
                    if (finalSectionSeen) {
                        irregularSections = true;
                    }
                    // The pending section has ended. If it starts a new page, its first order is
                    // recorded, and the next section begins here.
                    if (pendingSectPr != null) {
                        if (isNextPageSection(pendingSectPr)) {
                            addPositiveOrder(sectionBreaks, sectionStart);
                        }
                        sectionStart = order;
                        pendingSectPr = null;
                    }
                    if (isWordElement(element, "p")) {
                        Element paragraphProperties = findChildElement("pPr", element);
                        Element pageBreakBefore = findChildElement("pageBreakBefore", paragraphProperties);
                        if (pageBreakBefore != null) {
                            String value = getAttributeValue("val", pageBreakBefore);
                            if (value.isEmpty() || "1".equals(value) || "true".equals(value) || "on".equals(value)) {
                                addPositiveOrder(pageBreaks, order);
                            }
                        }
                        pendingSectPr = findChildElement("sectPr", paragraphProperties);
                    } else if (isWordElement(element, "sectPr")) {
                        if (isNextPageSection(element)) {
                            addPositiveOrder(sectionBreaks, sectionStart);
                        }
                        finalSectionSeen = true;
                    }
                }
                // A page-type br counts only inside a run of a paragraph that is a direct child of
                // body, so breaks inside tables are ignored.
                if (isWordElement(element, "br") && "page".equals(getAttributeValue("type", element)) && isWordElement(parentNode, "r") && isWordElement(parentNode.getParentNode(), "p") && parentNode.getParentNode().getParentNode() == body) {
                    addPositiveOrder(pageBreaks, order);
                }
                // A sectPr anywhere else, such as in a nested paragraph, and not inside
                // sectPrChange, makes the layout irregular.
                if (isWordElement(element, "sectPr") && parentNode != body && element != pendingSectPr && !isWordElement(parentNode, "sectPrChange")) {
                    irregularSections = true;
                }
                Integer num = (Integer) orderByElement.get(element);
                if (num != null) {
                    order = 1 + num.intValue();
                }
                // The walk stops with null as soon as either set passes 256 entries.
                if (pageBreaks.size() > 256 || sectionBreaks.size() > 256) {
                    return null;
                }
            }
            // A non-recursive pre-order walk: it descends into children first, otherwise climbs to
            // the nearest ancestor that has a next sibling, and stops at body.
            if (firstChild.hasChildNodes()) {
                firstChild = firstChild.getFirstChild();
            } else {
                while (firstChild != body && firstChild.getNextSibling() == null) {
                    firstChild = firstChild.getParentNode();
                }
                firstChild = firstChild == body ? null : firstChild.getNextSibling();
            }
        }
        // With no body-level sectPr, a paragraph sectPr still pending at the end closes its
        // section the same way.
        if (!finalSectionSeen && pendingSectPr != null) {
            if (isNextPageSection(pendingSectPr)) {
                addPositiveOrder(sectionBreaks, sectionStart);
            }
            sectionStart = order;
        }
        // The last section's start is recorded without checking its type.
        if (!finalSectionSeen) {
            addPositiveOrder(sectionBreaks, sectionStart);
        }
        if (!irregularSections) {
            pageBreaks.addAll(sectionBreaks);
        }
        // Breaks at or past the final order are removed, since they would open a page with no
        // mapped content after them.
        pageBreaks.tailSet(Integer.valueOf(order)).clear();
        if (pageBreaks.isEmpty() || pageBreaks.size() > 256) {
            return null;
        }
        JSONArray orders = new JSONArray();
        Iterator it = pageBreaks.iterator();
        while (it.hasNext()) {
            // The output is ascending, for example [{"order":3},{"order":7}].
            orders.put(new JSONObject().put("order", ((Integer) it.next()).intValue()));
        }
        return orders;
    }

    public static boolean isWordElement(Node node, String name) {
        // Accepts both the Transitional and the Strict WordprocessingML namespaces. Non-elements
        // and null never match.
        return (node instanceof Element) && name.equals(node.getLocalName()) && ("http://schemas.openxmlformats.org/wordprocessingml/2006/main".equals(node.getNamespaceURI()) || "http://purl.oclc.org/ooxml/wordprocessingml/main".equals(node.getNamespaceURI()));
    }

    /** The first WordprocessingML child element with this name, for a parent given as a node; null for none. */
    public static Element findChildElement(Node parent, String name) {
        return parent instanceof Element ? findChildElement(name, (Element) parent) : null;
    }

    /** A present on/off property: a missing or empty val counts as on, as do 1, true and on. */
    public static boolean isToggleOn(Element element) {
        // A null element means the property is absent, which counts as off.
        if (element == null) return false;
        String value = getAttributeValue("val", element);
        return value.isEmpty() || "1".equals(value) || "true".equals(value) || "on".equals(value);
    }

    /**
     * The same test as isWordElement, under the name that describeFlow uses.
     */
    public static boolean isWordprocessingElement(Node node, String name) {
        return isWordElement(node, name);
    }

    /** Comments, processing instructions and whitespace-only text, which carry no document content. */
    public static boolean isIgnorableNode(Node node) {
        short type = node.getNodeType();
        return type == Node.COMMENT_NODE || type == Node.PROCESSING_INSTRUCTION_NODE
                || (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) && node.getNodeValue().trim().isEmpty();
    }

    public static boolean isNextPageSection(Element element) {
        Element typeElement = findChildElement("type", element);
        // A section with no type child counts as next-page. Any val other than nextPage does not.
        return typeElement == null || "nextPage".equals(getAttributeValue("val", typeElement));
    }

    /**
     * The editor's flow marks ("tab", "lineBreak", "blank" by element, as loadContext collects them):
     * one entry each with its order, type and paragraph index; a blank paragraph also carries its
     * text style, so the editor can give the empty line its height.
     */
    public static JSONArray describeFlow(Map flow, IdentityHashMap order, IdentityHashMap paragraphIndexes,
            CrashReportController styles) throws JSONException {
        JSONArray marks = new JSONArray();
        for (Object entry : flow.entrySet()) {
            Element element = (Element) ((Map.Entry) entry).getKey();
            String type = (String) ((Map.Entry) entry).getValue();
            Node paragraph = element;
            while (paragraph != null && !isWordprocessingElement(paragraph, "p")) paragraph = paragraph.getParentNode();
            // org.json omits a key whose value is null, so a mark with an unmapped element or no
            // paragraph lacks that field.
            JSONObject mark = new JSONObject().put("order", order.get(element)).put("type", type)
                    .put("paragraph", paragraphIndexes.get(paragraph));
            // Without a styles controller, blank marks carry no style.
            if ("blank".equals(type) && styles != null) {
                mark.put("style", styles.buildTextStyle(null, element));
            }
            marks.put(mark);
        }
        return marks;
    }
}

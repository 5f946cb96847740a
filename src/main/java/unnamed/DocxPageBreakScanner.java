/*
 * Walks a WordprocessingML body in document order without recursion and returns the page-start
 * positions it finds as a JSON array of order objects. Explicit breaks go straight into one sorted
 * set. Section starts are gathered in a second set and merged only when no stray or trailing
 * sectPr makes the layout irregular. All positions come from the caller's order map, and addOrder
 * discards non-positive ones.
 */
package unnamed;

import java.util.IdentityHashMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class DocxPageBreakScanner {

  /** Memory cap: return null if a set grows beyond this. */
  private static final int MAX_PAGE_BREAKS = 256;

  /**
   * Collects the orders at which new pages start in a docx body: paragraphs
   * with {@code w:pageBreakBefore}, page-type {@code w:br} in top-level runs
   * and next-page section breaks. Section breaks are dropped when content
   * follows the body-level {@code w:sectPr} or a {@code w:sectPr} appears
   * outside the current paragraph's properties. Breaks at or after the last
   * order seen are dropped.
   *
   * @param root
   *          the body element
   *
   * @param wTagOrderMap
   *          maps elements to their order; each break takes the order after
   *          the last mapped element seen before it
   *
   * @return the break orders, or null if there are none or too many
   */
  public static final JSONArray computePageBreaks(Element root, IdentityHashMap wTagOrderMap)
      throws JSONException {
    TreeSet<Integer> pageBreaks = new TreeSet<>();
    TreeSet<Integer> sectionBreaks = new TreeSet<>();
    // Position for the next break: after each mapped element it becomes that element's order plus
    // one. Runs are visited before their children, so a br in a run mapped as 7 is reported at 8.
    int wTagOrder = 0;
    Node node = root.getFirstChild();
    boolean hasBodySection = false;
    boolean hasAsymmetricBreakLogic = false;
    // A paragraph's own sectPr is held until the next body-level element arrives, because only
    // then is the start of the following section known.
    Element paraSectPr = null;
    // Start order of the current section, which is where its break is recorded; order 0 is
    // dropped, so the first section never adds a break.
    int paraSectPrOrder = 0;
    while (node != null) {
      if (node instanceof Element) {
        Element el = (Element) node;
        Node parent = el.getParentNode();
        if (parent == root) {
          if (hasBodySection)
            hasAsymmetricBreakLogic = true;
          if (paraSectPr != null) {
            if (isNextPageSection(paraSectPr))
              addOrder(sectionBreaks, paraSectPrOrder);
            paraSectPrOrder = wTagOrder;
            paraSectPr = null;
          }
          if (isWordElement(el, "p")) {
            Element ppr = findChild("pPr", el);
            Element pbb = findChild("pageBreakBefore", ppr);
            if (pbb != null) {
              String v = getAttributeValue("val", pbb);
              // An absent val reads as an empty string and counts as on; val "0" or "false" adds
              // nothing.
              if (v.isEmpty() || "1".equals(v) || "true".equals(v) || "on".equals(v)) {
                addOrder(pageBreaks, wTagOrder);
              }
            }
            paraSectPr = findChild("sectPr", ppr);
          } else if (isWordElement(el, "sectPr")) {
            if (isNextPageSection(el))
              addOrder(sectionBreaks, paraSectPrOrder);
            hasBodySection = true;
          }
        }
        // Only page breaks in runs directly inside a body-level paragraph count; one in a table
        // cell or a hyperlink fails the parent checks.
        if (isWordElement(el, "br") && "page".equals(getAttributeValue("type", el))
            && isWordElement(parent, "r") && isWordElement(parent.getParentNode(), "p")
            && parent.getParentNode().getParentNode() == root) {
          addOrder(pageBreaks, wTagOrder);
        }
        // A sectPr anywhere else, other than the current paragraph's own sectPr or a copy under
        // sectPrChange, stops section breaks from being merged.
        if (!hasAsymmetricBreakLogic && isWordElement(el, "sectPr") && parent != root
            && el != paraSectPr && !isWordElement(parent, "sectPrChange")) {
          hasAsymmetricBreakLogic = true;
        }
        Integer begin = (Integer) wTagOrderMap.get(el);
        if (begin != null)
          wTagOrder = begin + 1;
        if (pageBreaks.size() > MAX_PAGE_BREAKS || sectionBreaks.size() > MAX_PAGE_BREAKS)
          return null;
      }
      // Pre-order step: descend first, otherwise climb until a sibling exists; reaching root ends
      // the walk.
      if (node.hasChildNodes()) {
        node = node.getFirstChild();
      } else {
        while (node != root && node.getNextSibling() == null)
          node = node.getParentNode();
        if (node == root)
          node = null;
        else
          node = node.getNextSibling();
      }
    }
    if (!hasBodySection && paraSectPr != null) {
      if (isNextPageSection(paraSectPr))
        addOrder(sectionBreaks, paraSectPrOrder);
      paraSectPrOrder = wTagOrder;
    }
    // Without a body sectPr, the start of the final section is always added as a break.
    if (!hasBodySection)
      addOrder(sectionBreaks, paraSectPrOrder);
    if (!hasAsymmetricBreakLogic)
      pageBreaks.addAll(sectionBreaks);
    // Nothing can follow the last order, so breaks there are removed; with wTagOrder at 12, a
    // break recorded at 12 is dropped.
    pageBreaks.tailSet(wTagOrder).clear();
    if (pageBreaks.isEmpty() || pageBreaks.size() > MAX_PAGE_BREAKS)
      return null;
    JSONArray ary = new JSONArray();
    for (int order : pageBreaks)
      ary.put(new JSONObject().put("order", order));
    return ary;
  }

  public static final boolean isNextPageSection(Element sectPr) {
    Element type = findChild("type", sectPr);
    // A missing type element means a next-page section; a type element without val does not count.
    return type == null || "nextPage".equals(getAttributeValue("val", type));
  }

  public static final Element findChild(String localName, Element parent) {
    // A null parent yields null, so a lookup inside a missing pPr simply returns null.
    Node node = parent != null ? parent.getFirstChild() : null;
    for (; node != null; node = node.getNextSibling()) {
      if (isWordElement(node, localName))
        return (Element) node;
    }
    return null;
  }

  /**
   * Returns the named attribute in the element's own namespace, falling back
   * to the unqualified attribute.
   *
   * @return the attribute value, or empty string if absent
   */
  public static final String getAttributeValue(String localName, Element el) {
    String ns = el.getNamespaceURI();
    if (el.hasAttributeNS(ns, localName))
      return el.getAttributeNS(ns, localName);
    else
      return el.getAttribute(localName);
  }

  public static final void addOrder(TreeSet set, int order) {
    if (order > 0)
      set.add(order);
  }

  public static final boolean isWordElement(Node node, String localName) {
    return node instanceof Element && localName.equals(node.getLocalName())
        && ("http://schemas.openxmlformats.org/wordprocessingml/2006/main".equals(node.getNamespaceURI())
        || "http://purl.oclc.org/ooxml/wordprocessingml/main".equals(node.getNamespaceURI()));
  }

  public abstract boolean matches(char c);
}

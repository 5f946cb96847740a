/*
 * Reads formatting out of a Word (OOXML) package held as a map from part name to bytes, and turns
 * it into JSON text and paragraph styles. loadStyles follows document.xml.rels to the styles and
 * theme parts. It keeps style elements by id, the docDefaults run and paragraph properties, the
 * single default paragraph style, and the theme's major and minor Latin fonts and scheme colours.
 * buildTextStyle then stacks property elements from lowest to highest precedence and searches each
 * stack from its end, so a nearer layer overrides an earlier one. resolveStyleChain, cached per
 * instance, supplies the basedOn chains. The static helpers accept both the transitional and the
 * strict namespaces, parse numbers within fixed bounds, and normalise part names.
 */
package unnamed;

import android.app.ApplicationExitInfo;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.internal.ConfigFetchHttpClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.officereader.services.officeedit.WordEditorCodec;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fields are untyped and cast at each use. What each field holds depends on the constructor that
 * built the instance, so a method works only on an instance built for it: buildTextStyle on the
 * result of loadStyles, and loadCachedSettings on an instance from the settings
 * constructor.
 */
public final class CrashReportController
{
    /**
     * In a style instance, maps theme colour slot names such as dk1 or accent1 to "#RRGGBB"
     * strings; filled by loadStyles and read by getThemeColor.
     */
    public final Object stateStore;
    /**
     * In a style instance, maps styleId to its w:style element; ids that occur more than once are
     * removed so that no copy of them is used.
     */
    public final Object styles;
    /**
     * Doubling sequence from 2 to 256, assigned in the static initialiser.
     */
    public static final int[] BACKOFF_MINUTES;
    /**
     * Theme major Latin typeface after cleanFontName, or "" when the theme gives none; used for
     * rFonts theme attributes that start with "major".
     */
    public Object fontMajor;
    /**
     * Theme minor Latin typeface, handled like fontMajor but for theme attributes that start with
     * "minor".
     */
    public Object fontMinor;
    /**
     * In a style instance, the docDefaults w:rPr element or null; buildTextStyle makes it the
     * first run-property layer.
     */
    public Object reportSender;
    /**
     * In a style instance, the cache for resolveStyleChain, keyed "type:styleId" and holding at
     * most 8192 entries.
     */
    public final Object handler;
    /**
     * In a style instance, the default paragraph style id: "" when none was found, and "\0" when
     * several were marked default.
     */
    public Object settingsCache;
    /**
     * In a style instance, the docDefaults w:pPr element or null; buildTextStyle makes it the
     * first paragraph-property layer.
     */
    public Object executor;
    
    public CrashReportController(final byte b) {
        // With 5 the instance holds document style data, and reportSender and executor stay null
        // until loadStyles sets them. Any other value fills every field with a 16-element
        // int array.
        switch (b) {
            default: {
                handler = new int[16];
                reportSender = new int[16];
                executor = new int[16];
                settingsCache = new int[16];
                fontMajor = new int[16];
                fontMinor = new int[16];
                stateStore = new int[16];
                styles = new int[16];
                break;
            }
            case 5: {
                styles = new HashMap();
                handler = new HashMap();
                // The empty string signals that no default paragraph style has been seen yet;
                // loadStyles checks for it with isEmpty.
                settingsCache = "";
                fontMajor = "";
                fontMinor = "";
                stateStore = new HashMap();
                break;
            }
        }
    }
    
    /**
     * Stores each argument as given, with no checks; the parameter order differs from the field
     * declaration order.
     */
    public CrashReportController(final Object handler, final Object reportSender, final Object executor, final Object settingsCache, final Object fontMajor, final Object fontMinor, final Object stateStore, final Object styles) {
        this.handler = handler;
        this.reportSender = reportSender;
        this.executor = executor;
        this.settingsCache = settingsCache;
        this.fontMajor = fontMajor;
        this.fontMinor = fontMinor;
        this.stateStore = stateStore;
        this.styles = styles;
    }
    
    public static void logJson(final String s, final JSONObject jsonObject) {
        final String string = s + jsonObject.toString();
        // The message is built before this check, but it is written only when debug logging is
        // enabled for the tag.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", string, (Throwable)null);
        }
    }
    
    /**
     * Returns null for null, empty or non-matching text. The pattern allows an optional sign,
     * digits and an optional fraction, and nothing else: "12" gives 12.0 and "-3.5" gives -3.5,
     * while "1e3", ".5" and " 5" all give null.
     */
    public static Double parseFiniteDouble(final String s) {
        Double value = null;
        try {
            if (s != null && !s.isEmpty() && s.matches("[-+]?[0-9]+(?:\\.[0-9]+)?")) {
                final double double1;
                // The self-comparison is false only for NaN. The finiteness test rejects values
                // too large to hold: a string of 400 digits parses to Infinity and so gives null.
                value = ((double1 = Double.parseDouble(s)) == double1 && Double.isFinite(double1)) ? Double.valueOf(double1) : null;
            }
        }
        catch (NumberFormatException ex) {
            value = null;
        }
        return value;
    }
    
    /**
     * An absent element counts as off. A present element with no val attribute counts as on,
     * because the lookup then returns "". So <w:b/> turns bold on, and val "0", "false", "off" or
     * "none" turns it off; every word except "0" is compared without regard to case.
     */
    public static boolean isToggleOn(final Element element) {
        if (element == null) {
            return false;
        }
        final String attributeValue = getAttributeValue("val", element);
        return !"0".equals(attributeValue) && !"false".equalsIgnoreCase(attributeValue) && !"off".equalsIgnoreCase(attributeValue) && !"none".equalsIgnoreCase(attributeValue);
    }
    
    // Finds the single relationship of the given type in document.xml.rels and parses its target part.
    public static Document readRelatedDocument(final String type, final Map parts) throws IOException {
        // Part names are the map keys, written without a leading slash; when the package has no
        // relationships part, the result is null.
        final byte[] relsBytes = (byte[])parts.get("word/_rels/document.xml.rels");
        if (relsBytes != null) {
            try {
                final Element root = WordEditorCodec.parseDocumentXml(relsBytes).getDocumentElement();
                final String namespace = root.getNamespaceURI();
                // Any other root element, or a root in another namespace, skips the search and
                // ends in the final return null.
                if ("Relationships".equals(root.getLocalName()) && ("http://schemas.openxmlformats.org/package/2006/relationships".equals(namespace) || "http://purl.oclc.org/ooxml/package/relationships".equals(namespace))) {
                    Element match = null;
                    for (final Element relationship : childElements(root)) {
                        // The requested type is appended to either base URI, so "styles" matches
                        // both the transitional and the strict styles relationship.
                        if ("Relationship".equals(relationship.getLocalName()) && namespace.equals(relationship.getNamespaceURI()) && (("http://schemas.openxmlformats.org/officeDocument/2006/relationships/" + type).equals(relationship.getAttribute("Type")) || ("http://purl.oclc.org/ooxml/officeDocument/relationships/" + type).equals(relationship.getAttribute("Type")))) {
                            if (match != null) {
                                // an ambiguous relationship is not resolved
                                return null;
                            }
                            match = relationship;
                        }
                    }
                    // A target marked External points outside the package and is not looked up.
                    if (match != null && !"External".equalsIgnoreCase(match.getAttribute("TargetMode"))) {
                        final String partName = normalizePartName(match.getAttribute("Target"));
                        final byte[] partBytes;
                        if (partName == null) {
                            partBytes = null;
                        }
                        else {
                            partBytes = (byte[])parts.get(partName);
                        }
                        if (partBytes != null) {
                            return WordEditorCodec.parseDocumentXml(partBytes);
                        }
                    }
                    return null;
                }
            }
            catch (DocumentReadLimitException ex) {
                throw ex;
            }
            catch (IOException ex) {
                // an unreadable part is treated as missing
            }
        }
        return null;
    }
    
    public static String cleanFontName(final String s) {
        String trim;
        // The 128-character limit applies before trimming, and every character must pass the
        // CharFilter built with 13. A blank name, or one that fails either test, becomes "".
        if (s != null && s.length() <= 128 && !s.trim().isEmpty() && s.chars().noneMatch(new CharFilter((byte)13))) {
            trim = s.trim();
        }
        else {
            trim = "";
        }
        return trim;
    }
    
    /**
     * Callers order each list from lowest to highest precedence, so the backward scan returns the
     * most specific element. For layers [defaults rPr, style rPr, direct rPr], a w:b in the direct
     * rPr wins over one in the style.
     */
    public static Element findLastChild(final String s, final ArrayList list) {
        for (int i = list.size() - 1; i >= 0; --i) {
            final Element child = findChild(s, (Element)list.get(i));
            if (child != null) {
                return child;
            }
        }
        return null;
    }
    
    /**
     * The layers are searched separately for each attribute, so left and right may come from
     * different layers. When no layer has the attribute, the result is "", which parseFiniteDouble
     * turns into null.
     */
    public static String getIndentValue(final String s, final ArrayList list) {
        for (int i = list.size() - 1; i >= 0; --i) {
            final Element child = findChild("ind", (Element)list.get(i));
            if (child != null && hasAttributeValue(s, child)) {
                return getAttributeValue(s, child);
            }
        }
        return "";
    }
    
    /**
     * Parses the value and stores it divided by 15: "720" becomes 48.0. The allowed range is
     * -150000 to 150000 when negatives are allowed, and 0 to 150000 when they are not; unparsable
     * or out-of-range input leaves the key absent.
     */
    public static void putTwipsAsPoints(final JSONObject jsonObject, final String s, final String s2, final boolean b) throws JSONException {
        final Double finiteDouble = parseFiniteDouble(s2);
        if (finiteDouble != null && finiteDouble >= (b ? -150000 : 0) && finiteDouble <= 150000.0) {
            jsonObject.put(s, finiteDouble / 15.0);
        }
    }
    
    /**
     * Lets chained lookups that may yield null build a layer list without gaps.
     */
    public static void addIfNotNull(final ArrayList list, final Element element) {
        if (element != null) {
            list.add(element);
        }
    }
    
    /**
     * First tries the attribute in the element's own namespace, as with w:val, then the attribute
     * with no namespace. A null element gives "", so a chain such as getAttributeValue("val",
     * findChild(...)) yields "" when any step is missing.
     */
    public static String getAttributeValue(final String s, final Element element) {
        String attribute;
        if (element == null) {
            attribute = "";
        }
        else {
            attribute = element.getAttributeNS(element.getNamespaceURI(), s);
            if (attribute.isEmpty()) {
                return element.getAttribute(s);
            }
        }
        return attribute;
    }
    
    /**
     * Unlike findLastChild, this skips a layer whose element has none of the listed attributes. A
     * direct w:ind that holds only left therefore does not hide a hanging value set in a style.
     * The whole element is returned, so the caller reads all the listed attributes from that one
     * layer.
     */
    public static Element findFirstMatch(final ArrayList list, final String s, final String... array) {
        for (int i = list.size() - 1; i >= 0; --i) {
            final Element child = findChild(s, (Element)list.get(i));
            if (child != null) {
                for (final String s2 : array) {
                    if (hasAttributeValue(s2, child)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the first direct child with this local name in the WordprocessingML namespace. A
     * null parent gives an empty child list and so null, which makes nested findChild calls
     * tolerate missing elements.
     */
    public static Element findChild(final String s, final Element element) {
        for (final Element value : childElements(element)) {
            if (isWordElement(value, s)) {
                return value;
            }
        }
        return null;
    }
    
    /**
     * Only direct children are collected, and text, comment and other non-element nodes are
     * skipped; a null element gives an empty list.
     */
    public static ArrayList<Element> childElements(final Element element) {
        final ArrayList<Element> list = new ArrayList<Element>();
        if (element != null) {
            for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    list.add((Element)node);
                }
            }
        }
        return list;
    }
    
    /**
     * Reads the whole stream into memory in 8 KB chunks and decodes it as UTF-8. Closing the
     * buffered wrapper at the end of the try block also closes the stream that was passed in.
     */
    public static String readStream(final InputStream inputStream) throws IOException {
        final String result;
        try (BufferedInputStream in = new BufferedInputStream(inputStream); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            final byte[] buffer = new byte[8192];
            while (true) {
                final int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
            }
            result = out.toString(StandardCharsets.UTF_8.name());
        }
        return result;
    }
    
    /**
     * The DrawingML counterpart of findChild, used to walk theme parts.
     */
    public static Element findDrawingChild(final String s, final Element element) {
        for (final Element element2 : childElements(element)) {
            if (isDrawingElement(s, element2)) {
                return element2;
            }
        }
        return null;
    }
    
    /**
     * The element must not be null; each caller checks it before calling. Either the namespaced
     * form or the unqualified form of the attribute counts.
     */
    public static boolean hasAttributeValue(final String s, final Element element) {
        return element.hasAttributeNS(element.getNamespaceURI(), s) || element.hasAttribute(s);
    }
    
    // Resolves a relationship target to a package part name; rejects schemes, escapes and paths leaving the package.
    public static String normalizePartName(final String s) {
        // The indexOf arguments are the character codes of ':', '\\', '?', '#' and '%', so URI
        // schemes, backslashes, queries, fragments and percent escapes are all rejected, as are
        // empty targets and targets over 4096 characters.
        if (!s.isEmpty() && s.length() <= 4096 && s.indexOf(58) < 0 && s.indexOf(92) < 0 && s.indexOf(63) < 0 && s.indexOf(35) < 0 && s.indexOf(37) < 0) {
            final ArrayDeque<String> arrayDeque = new ArrayDeque<String>();
            // A relative target resolves against the word folder that holds document.xml, while a
            // leading slash means the package root. For example, "styles.xml" gives
            // "word/styles.xml", "/word/theme/theme1.xml" gives "word/theme/theme1.xml", and
            // "../customXml/item1.xml" gives "customXml/item1.xml".
            if (!s.startsWith("/")) {
                arrayDeque.add("word");
            }
            for (final String s3 : s.split("/")) {
                // Empty segments, from doubled or trailing slashes, and "." segments are dropped.
                // A ".." with nothing left to remove, as the second step of "../../x", rejects the
                // whole target.
                if (!s3.isEmpty() && !s3.equals(".")) {
                    if (s3.equals("..")) {
                        if (arrayDeque.isEmpty()) {
                            return null;
                        }
                        arrayDeque.removeLast();
                    }
                    else {
                        arrayDeque.add(s3);
                    }
                }
            }
            return String.join("/", arrayDeque);
        }
        return null;
    }
    
    /**
     * The instanceof test also makes a null node give false.
     */
    public static boolean isWordElement(final Node node, final String s) {
        return node instanceof Element && s.equals(node.getLocalName()) && ("http://schemas.openxmlformats.org/wordprocessingml/2006/main".equals(node.getNamespaceURI()) || "http://purl.oclc.org/ooxml/wordprocessingml/main".equals(node.getNamespaceURI()));
    }
    
    public static boolean isDrawingElement(final String s, final Element element) {
        return element != null && s.equals(element.getLocalName()) && ("http://schemas.openxmlformats.org/drawingml/2006/main".equals(element.getNamespaceURI()) || "http://purl.oclc.org/ooxml/drawingml/main".equals(element.getNamespaceURI()));
    }
    
    /**
     * Always returns an instance, even when the package has no styles or theme part; its maps then
     * stay empty and its fonts stay "".
     */
    public static CrashReportController loadStyles(final Map map) throws IOException {
        final CrashReportController controller = new CrashReportController((byte)5);
        final HashMap styleMap = (HashMap)controller.styles;
        final Document document = readRelatedDocument("styles", map);
        if (document != null && isWordElement(document.getDocumentElement(), "styles")) {
            final Element root = document.getDocumentElement();
            final Element docDefaults = findChild("docDefaults", root);
            // Each of these may be null when docDefaults or its inner elements are missing;
            // buildTextStyle adds them only when they are present.
            controller.reportSender = findChild("rPr", findChild("rPrDefault", docDefaults));
            controller.executor = findChild("pPr", findChild("pPrDefault", docDefaults));
            final HashSet<String> duplicates = new HashSet<String>();
            int count = 0;
            for (final Element style : childElements(root)) {
                if (!isWordElement(style, "style")) {
                    continue;
                }
                // More than 4096 style elements drops every style and the default paragraph style.
                // The docDefaults already read are kept, and the theme is still processed.
                if (++count > 4096) {
                    styleMap.clear();
                    controller.settingsCache = "";
                    break;
                }
                final String styleId = getAttributeValue("styleId", style);
                // An empty style id, or one longer than 1024 characters, is ignored.
                if (!styleId.isEmpty() && styleId.length() <= 1024) {
                    // put returns the earlier element when the id repeats; every repeated id is
                    // removed once the loop has finished.
                    if (styleMap.put(styleId, style) != null) {
                        duplicates.add(styleId);
                    }
                    if ("paragraph".equals(getAttributeValue("type", style))) {
                        final String isDefault = getAttributeValue("default", style);
                        // Only "1", "true" or "on" (the last two in any case) mark a paragraph
                        // style as the default.
                        if (!"1".equals(isDefault) && !"true".equalsIgnoreCase(isDefault) && !"on".equalsIgnoreCase(isDefault)) {
                            continue;
                        }
                        // XML cannot carry a NUL character, so no style id matches "\0", and an
                        // ambiguous default resolves to an empty style chain.
                        if (((String)controller.settingsCache).isEmpty()) {
                            controller.settingsCache = styleId;
                            continue;
                        }
                        // more than one default paragraph style: none of them is used
                        controller.settingsCache = "\0";
                    }
                }
            }
            for (final String styleId : duplicates) {
                styleMap.remove(styleId);
            }
        }
        // The theme is read whether or not the styles part was found.
        final Document themeDocument = readRelatedDocument("theme", map);
        if (themeDocument != null) {
            final Element root = themeDocument.getDocumentElement();
            if (isDrawingElement("theme", root)) {
                final Element fontScheme = findDrawingChild("fontScheme", findDrawingChild("themeElements", root));
                final Element majorLatin = findDrawingChild("latin", findDrawingChild("majorFont", fontScheme));
                controller.fontMajor = cleanFontName(majorLatin == null ? "" : majorLatin.getAttribute("typeface"));
                final Element minorLatin = findDrawingChild("latin", findDrawingChild("minorFont", fontScheme));
                controller.fontMinor = cleanFontName(minorLatin == null ? "" : minorLatin.getAttribute("typeface"));
                // Each child of clrScheme is a slot such as dk1 or accent1, and its single child
                // gives the colour. srgbClr supplies val, sysClr supplies lastClr, and any other
                // form is ignored.
                for (final Element slot : childElements(findDrawingChild("clrScheme", findDrawingChild("themeElements", root)))) {
                    final ArrayList<Element> colors = childElements(slot);
                    if (colors.size() == 1) {
                        final Element colorElement = colors.get(0);
                        final String hex;
                        if (isDrawingElement("srgbClr", colorElement)) {
                            hex = colorElement == null ? "" : colorElement.getAttribute("val");
                        }
                        else if (!isDrawingElement("sysClr", colorElement) || colorElement == null) {
                            hex = "";
                        }
                        else {
                            hex = colorElement.getAttribute("lastClr");
                        }
                        // A colour element that has children, such as tint or shade modifiers, is
                        // not stored. For example, <a:srgbClr val="1f497d"/> under dk2 stores
                        // "dk2" as "#1F497D".
                        if (hex.matches("[A-Fa-f0-9]{6}") && childElements(colorElement).isEmpty()) {
                            ((HashMap)controller.stateStore).put(slot.getLocalName(), "#" + hex.toUpperCase(Locale.ROOT));
                        }
                    }
                }
            }
        }
        return controller;
    }
    
    static {
        BACKOFF_MINUTES = new int[] { 2, 4, 8, 16, 32, 64, 128, 256 };
    }
    
    /**
     * Turns alias names into clrScheme slot names; other names such as accent1 or lt1 are used as
     * they are. For example, "text2" becomes "dk2". The result is null when the theme had no
     * usable colour for that slot.
     */
    public final String getThemeColor(final String s) {
        String key = s;
        switch (key) {
            case "light1":
            case "bg1":
            case "background1":
                key = "lt1";
                break;
            case "light2":
            case "bg2":
            case "background2":
                key = "lt2";
                break;
            case "followedHyperlink":
                key = "folHlink";
                break;
            case "tx1":
            case "dark1":
            case "text1":
                key = "dk1";
                break;
            case "tx2":
            case "dark2":
            case "text2":
                key = "dk2";
                break;
            case "hyperlink":
                key = "hlink";
                break;
            default:
                break;
        }
        return (String)((HashMap)this.stateStore).get(key);
    }
    
    // Returns the basedOn chain of a style, root style first; cyclic, too deep or mistyped chains give an empty list.
    public final List resolveStyleChain(final String key, final String obj) {
        String attributeValue = key;
        // For example, the key for style Heading1 of type paragraph is "paragraph:Heading1". An
        // empty id gives an empty list, which is cached as well.
        final String string = obj + ":" + key;
        final HashMap handler = (HashMap)this.handler;
        final List list = (List)handler.get(string);
        // A cached list is the same instance on every call, so callers iterate it and must not
        // modify it.
        if (list != null) {
            return list;
        }
        final ArrayList<Object> list2 = new ArrayList<Object>();
        final HashSet<Object> hashSet = new HashSet<Object>();
        while (!attributeValue.isEmpty()) {
            // A chain longer than 32 styles, or one that returns to a style already met, is
            // discarded completely.
            if (list2.size() >= 32 || !hashSet.add(attributeValue)) {
                list2.clear();
                break;
            }
            final Element element = (Element)((HashMap)this.styles).get(attributeValue);
            // An unknown style id ends the chain but keeps the styles already collected.
            if (element == null) {
                break;
            }
            if (!obj.equals(getAttributeValue("type", element))) {
                list2.clear();
                break;
            }
            // For example, Heading1 based on Normal, with Normal based on nothing, collects
            // [Heading1, Normal], and the reversal below makes it [Normal, Heading1].
            list2.add(element);
            attributeValue = getAttributeValue("val", findChild("basedOn", element));
        }
        Collections.reverse(list2);
        // Once the cache holds 8192 entries, new chains are returned without being cached.
        if (handler.size() < 8192) {
            handler.put(string, list2);
        }
        return list2;
    }
    
    /**
     * Takes a run element and its paragraph element, and works only on an instance from
     * loadStyles. The result holds run-level keys plus a nested paragraphStyle object.
     */
    public final JSONObject buildTextStyle(final Element element, Element element2) throws JSONException {
        final Element child = findChild("pPr", element2);
        // list collects paragraph-property layers and list2 collects run-property layers, both
        // ordered from lowest to highest precedence: docDefaults first, then the paragraph style
        // chain from its root, then the paragraph's own pPr.
        final ArrayList<Element> list = new ArrayList<Element>();
        final ArrayList<Element> list2 = new ArrayList<Element>();
        addIfNotNull(list, (Element)this.executor);
        addIfNotNull(list2, (Element)this.reportSender);
        final String attributeValue = getAttributeValue("val", findChild("pStyle", child));
        // A paragraph without pStyle uses the default paragraph style id; when that is "" or "\0",
        // no paragraph style layers are added.
        final Iterator<Element> iterator = this.resolveStyleChain(attributeValue.isEmpty() ? (String)this.settingsCache : attributeValue, "paragraph").iterator();
        while (iterator.hasNext()) {
            element2 = iterator.next();
            addIfNotNull(list, findChild("pPr", element2));
            addIfNotNull(list2, findChild("rPr", element2));
        }
        addIfNotNull(list, child);
        // The rPr inside the paragraph's pPr is added as a run layer above the paragraph styles
        // and below the character style chain and the run's own rPr.
        addIfNotNull(list2, findChild("rPr", child));
        final Element child2 = findChild("rPr", element);
        final Iterator<Element> iterator2 = this.resolveStyleChain(getAttributeValue("val", findChild("rStyle", child2)), "character").iterator();
        while (iterator2.hasNext()) {
            addIfNotNull(list2, findChild("rPr", iterator2.next()));
        }
        addIfNotNull(list2, child2);
        // The nearest underline element is looked up once and used for both the underline flag and
        // underlineStyle.
        final Element lastChild = findLastChild("u", list2);
        // Sizes are in half-points, so sz "24" gives 12.0. A layer whose size is unparsable, not
        // above zero or over 3276 is passed over, and 12.0 is used when no layer has a usable
        // size.
        double doubleValue = 12.0;
        for (int i = list2.size() - 1; i >= 0; --i) {
            final Double finiteDouble = parseFiniteDouble(getAttributeValue("val", findChild("sz", list2.get(i))));
            if (finiteDouble != null && finiteDouble > 0.0 && finiteDouble <= 3276.0) {
                doubleValue = finiteDouble / 2.0;
                break;
            }
        }
        // Underline is true for a u element whose val is anything but "none" or "0", including a u
        // element with no val.
        final JSONObject put = new JSONObject().put("bold", isToggleOn(findLastChild("b", list2))).put("italic", isToggleOn(findLastChild("i", list2))).put("underline", lastChild != null && !"none".equals(getAttributeValue("val", lastChild)) && !"0".equals(getAttributeValue("val", lastChild))).put("size", doubleValue);
        // Alignment comes from the paragraph layers only. "both" becomes "justify", center, right
        // and distribute are kept, and every other value, absent ones included, becomes "left".
        final String attributeValue2 = getAttributeValue("val", findLastChild("jc", list));
        String s;
        if ("center".equals(attributeValue2) || "right".equals(attributeValue2) || "distribute".equals(attributeValue2)) {
            s = attributeValue2;
        }
        else if ("both".equals(attributeValue2)) {
            s = "justify";
        }
        else {
            s = "left";
        }
        final JSONObject put2 = put.put("align", s).put("strike", isToggleOn(findLastChild("strike", list2)) || isToggleOn(findLastChild("dstrike", list2)));
        if (lastChild != null) {
            final String attributeValue3 = getAttributeValue("val", lastChild);
            // Values not named below, such as "single", "thick" or "words", give "single".
            String s2 = "single";
            switch (attributeValue3) {
                case "double": {
                    s2 = attributeValue3;
                    break;
                }
                case "dash":
                case "dashLong":
                case "dotDash":
                case "dotDotDash": {
                    s2 = "dashed";
                    break;
                }
                case "dotted": {
                    s2 = "dotted";
                    break;
                }
                case "wave":
                case "wavyDouble":
                case "wavyHeavy": {
                    s2 = "wavy";
                    break;
                }
            }
            // underlineStyle is written whenever a u element exists, even one whose val "none"
            // made underline false.
            put2.put("underlineStyle", s2);
        }
        // the nearest explicit color wins; "auto" stops the search at black
        String s3 = "#000000";
        // Layers whose val is neither auto nor six hex digits are passed over; "ff0000" becomes
        // "#FF0000".
        for (int j = list2.size() - 1; j >= 0; --j) {
            final String attributeValue4 = getAttributeValue("val", findChild("color", list2.get(j)));
            if ("auto".equalsIgnoreCase(attributeValue4)) {
                break;
            }
            if (attributeValue4.matches("[A-Fa-f0-9]{6}")) {
                s3 = "#" + attributeValue4.toUpperCase(Locale.ROOT);
                break;
            }
        }
        // Layers are searched from nearest to farthest. In each rFonts element, explicit names are
        // tried first, then theme attributes; asciiTheme "minorHAnsi", for example, uses
        // fontMinor. The first non-empty name ends the search, and a layer with no usable name
        // passes the search on to the layer before it.
        String s4 = "";
        fontSearch:
        for (int k = list2.size() - 1; k >= 0; --k) {
            final Element child3 = findChild("rFonts", list2.get(k));
            if (child3 != null) {
                for (final String s6 : new String[] { "hAnsi", "ascii", "eastAsia" }) {
                    s4 = cleanFontName(getAttributeValue(s6, child3));
                    if (!s4.isEmpty()) {
                        break fontSearch;
                    }
                }
                for (final String s7 : new String[] { "hAnsiTheme", "asciiTheme", "eastAsiaTheme" }) {
                    final String lowerCase = getAttributeValue(s7, child3).toLowerCase(Locale.ROOT);
                    if (lowerCase.startsWith("major")) {
                        s4 = (String)this.fontMajor;
                    }
                    else if (lowerCase.startsWith("minor")) {
                        s4 = (String)this.fontMinor;
                    }
                    else {
                        s4 = "";
                    }
                    if (!s4.isEmpty()) {
                        break fontSearch;
                    }
                }
            }
        }
        // Only the nearest highlight element counts. A value such as "none", or an unlisted one,
        // leaves highlightColor absent even when an earlier layer names a colour.
        final Element lastChild2 = findLastChild("highlight", list2);
        String s8 = null;
        if (lastChild2 != null) {
            final String lowerCase2 = getAttributeValue("val", lastChild2).toLowerCase(Locale.ROOT);
            // The first switch maps the lower-cased name to an index and the second maps that
            // index to a colour string; -1 matches no case.
            int n = -1;
            switch (lowerCase2) {
                case "darkgreen": {
                    n = 0;
                    break;
                }
                case "darkyellow": {
                    n = 1;
                    break;
                }
                case "yellow": {
                    n = 2;
                    break;
                }
                case "red": {
                    n = 3;
                    break;
                }
                case "blue": {
                    n = 4;
                    break;
                }
                case "cyan": {
                    n = 5;
                    break;
                }
                case "black": {
                    n = 6;
                    break;
                }
                case "green": {
                    n = 7;
                    break;
                }
                case "white": {
                    n = 8;
                    break;
                }
                case "lightgray": {
                    n = 9;
                    break;
                }
                case "magenta": {
                    n = 10;
                    break;
                }
                case "darkred": {
                    n = 11;
                    break;
                }
                case "darkmagenta": {
                    n = 12;
                    break;
                }
                case "darkblue": {
                    n = 13;
                    break;
                }
                case "darkcyan": {
                    n = 14;
                    break;
                }
                case "darkgray": {
                    n = 15;
                    break;
                }
            }
            switch (n) {
                case 0: {
                    s8 = "#006400";
                    break;
                }
                case 1: {
                    s8 = "#808000";
                    break;
                }
                case 2: {
                    s8 = "#FFFF00";
                    break;
                }
                case 3: {
                    s8 = "#FF0000";
                    break;
                }
                case 4: {
                    s8 = "#0000FF";
                    break;
                }
                case 5: {
                    s8 = "#00FFFF";
                    break;
                }
                case 6: {
                    s8 = "#000000";
                    break;
                }
                case 7: {
                    s8 = "#00FF00";
                    break;
                }
                case 8: {
                    s8 = "#FFFFFF";
                    break;
                }
                case 9: {
                    s8 = "#CCCCCC";
                    break;
                }
                case 10: {
                    s8 = "#FF00FF";
                    break;
                }
                case 11: {
                    s8 = "#8B0000";
                    break;
                }
                case 12: {
                    s8 = "#800080";
                    break;
                }
                case 13: {
                    s8 = "#00008B";
                    break;
                }
                case 14: {
                    s8 = "#008B8B";
                    break;
                }
                case 15: {
                    s8 = "#444444";
                    break;
                }
            }
        }
        // color is always written, while fontFamily and highlightColor appear only when a value
        // was found.
        put2.put("color", s3);
        if (!s4.isEmpty()) {
            put2.put("fontFamily", s4);
        }
        if (s8 != null) {
            put2.put("highlightColor", s8);
        }
        final String string = put2.getString("align");
        // The paragraph object repeats the alignment already placed on the run object.
        final JSONObject put3 = new JSONObject().put("align", string);
        putTwipsAsPoints(put3, "insetLeft", getIndentValue("left", list), true);
        putTwipsAsPoints(put3, "insetRight", getIndentValue("right", list), true);
        // hanging takes priority over firstLine from the same ind element and is stored negated:
        // hanging "360" gives -24.0 and firstLine "720" gives 48.0. When hanging is unusable, such
        // as a negative value, firstLine from that same element is used.
        final Element indent = findFirstMatch(list, "ind", "hanging", "firstLine");
        final String hanging = getAttributeValue("hanging", indent);
        final String attributeValue5 = getAttributeValue("firstLine", indent);
        final Double d = parseFiniteDouble(hanging);
        if (d != null && d >= 0.0 && d <= 150000.0) {
            put3.put("firstLineOffset", -d / 15.0);
        }
        else {
            putTwipsAsPoints(put3, "firstLineOffset", attributeValue5, true);
        }
        // line spacing: the first "line" value met is the base for the *Lines spacings,
        // the first usable one with its rule gives the line height
        boolean lineSeen = false;
        boolean lineFound = false;
        Double lineValue = null;
        Double firstLineValue = null;
        String lineRule = null;
        for (int l = list.size() - 1; l >= 0; --l) {
            final Element spacing = findChild("spacing", list.get(l));
            if (spacing != null) {
                String rule;
                // A missing lineRule leaves rule null, so a rule from an earlier layer can still
                // be taken.
                if (hasAttributeValue("lineRule", spacing)) {
                    rule = getAttributeValue("lineRule", spacing);
                }
                else {
                    rule = null;
                }
                if (hasAttributeValue("line", spacing)) {
                    final String rawLine = getAttributeValue("line", spacing);
                    final Double parsedLine = parseFiniteDouble(rawLine);
                    if (!lineSeen) {
                        firstLineValue = parsedLine;
                        lineSeen = true;
                    }
                    // With rule "auto", an unparsable value such as "abc" makes the loop skip the
                    // layer for both value and rule. A value that Double.parseDouble accepts but
                    // the strict pattern rejects, such as "2.4e2", counts as found with no value,
                    // and so gives no line height.
                    if ("auto".equals(rule) && parsedLine == null && !rawLine.trim().isEmpty()) {
                        try {
                            Double.parseDouble(rawLine);
                        }
                        catch (NumberFormatException ex) {
                            continue;
                        }
                    }
                    if (!lineFound) {
                        lineValue = parsedLine;
                        lineFound = true;
                    }
                }
                if (lineRule == null) {
                    lineRule = rule;
                }
                // The search stops once both a value and a rule are known; the two may come from
                // different layers.
                if (lineFound && lineRule != null) {
                    break;
                }
            }
        }
        // "exact" divides by 20, so 280 gives 14.0. "atLeast" writes nothing. An auto, absent or
        // other rule divides by 240 when the value is at most 24000, so 360 gives 1.5.
        if (lineValue != null && lineValue > 0.0 && lineValue <= 150000.0) {
            if ("exact".equals(lineRule)) {
                put3.put("lineHeightPoints", lineValue / 20.0);
            }
            else if (!"atLeast".equals(lineRule) && lineValue <= 24000.0) {
                put3.put("lineHeight", lineValue / 240.0);
            }
        }
        // beforeLines and afterLines are in hundredths of a line and take priority over before and
        // after from the same spacing element.
        for (final String side : new String[] { "before", "after" }) {
            final Element firstMatch = findFirstMatch(list, "spacing", side + "Lines", side);
            final String linesValue = getAttributeValue(side + "Lines", firstMatch);
            final String twipsValue = getAttributeValue(side, firstMatch);
            final Double lines = parseFiniteDouble(linesValue);
            String spaceKey = "spaceAfter";
            if (lines != null && lines >= 0.0 && lines <= 10000.0) {
                // The first line value seen, or 240, is the base: beforeLines "100" gives 100 /
                // 100 * 240 / 15 = 16.0.
                final double base = firstLineValue != null && firstLineValue > 0.0 ? firstLineValue : 240.0;
                final double points = lines / 100.0 * base / 15.0;
                // A result over 10000 is dropped without falling back to the plain before or after
                // value.
                if (points <= 10000.0) {
                    if (side.equals("before")) {
                        spaceKey = "spaceBefore";
                    }
                    put3.put(spaceKey, points);
                }
            }
            else {
                if (side.equals("before")) {
                    spaceKey = "spaceBefore";
                }
                // The plain value is divided by 15, and negative values are rejected.
                putTwipsAsPoints(put3, spaceKey, twipsValue, false);
            }
        }
        put2.put("paragraphStyle", put3);
        return put2;
    }
}

/*
 * Parses the XML bytes of a DrawingML chart part into an immutable snapshot of one bar, line, pie,
 * 3D pie or, when extended charts are allowed, doughnut chart built from the cached point values.
 * parseChart drives everything: it finds exactly one chart element, checks the value axes,
 * grouping and blank policy, and reads each series' category and value caches through
 * findCacheChild, readCache and readSeriesValues. It then converts the values to doubles while
 * tracking a range that always includes zero, and applies size limits. Finally it may attach a
 * ConvertedChart rendering. The static helpers keep no state, and any input outside the accepted
 * subset yields null rather than an exception.
 */
package net.telrario.officereader.services.officeedit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import net.telrario.office.util.DocumentReadLimitException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import unnamed.DocumentLimits;
import unnamed.Failures;

// Reads the cached values of a DrawingML bar, line or pie chart part. Anything outside the
// supported subset makes the parser return null.
public final class OfficeEditorCachedChart {
    public static final int WIDTH = 960;
    public static final int HEIGHT = 560;

    /**
     * PIE covers pie, 3D pie and doughnut charts alike; parseChart tells them apart through pie3D
     * and the chart element's own name.
     */
    public enum Kind { BAR, LINE, PIE }

    /**
     * One plotted series: its name, the values array copied on construction, and a color packed as
     * 0xRRGGBB (for example "FF0000" gives 16711680), or -1 when the series has no six-digit solid
     * sRGB fill.
     */
    public static final class Series {
        public final String name;
        public final double[] values;
        public final int color;

        public Series(String name, double[] values, int color) {
            this.name = name;
            this.values = values.clone();
            this.color = color;
        }

        public String name() { return name; }
        public int size() { return values.length; }
        /**
         * Entries are NaN for blank points, which occur only in stacked bar charts read with the
         * gap blank policy.
         */
        public double value(int index) { return values[index]; }
        public int color() { return color; }
    }

    /**
     * The PIE kind covers pie, 3D pie and doughnut charts alike.
     */
    public final Kind type;
    /**
     * Pie start angle in degrees, 0 to 360, and 0 for every other kind.
     */
    public final int firstSlice;
    /**
     * True only when barDir is "bar"; column bars and non-bar charts give false.
     */
    public final boolean horizontal;
    public final boolean pie3D;
    public final List<String> categories;
    public final List<Series> series;
    /**
     * minimum and maximum start from zero, so the range always spans zero: values 3 and 7 give 0
     * to 7, and values -2 and 5 give -2 to 5.
     */
    public final double minimum;
    public final double maximum;
    public final ConvertedChart converted;
    /**
     * True only when buildBarOrDoughnutChart produced the converted chart.
     */
    public final boolean scalePart;

    public OfficeEditorCachedChart(Kind type, boolean horizontal, boolean pie3D,
            int firstSlice, ArrayList<String> categories, ArrayList<Series> series,
            double minimum, double maximum, ConvertedChart converted, boolean scalePart) {
        this.type = type;
        this.firstSlice = firstSlice;
        this.horizontal = horizontal;
        this.pie3D = pie3D;
        // Both lists are copied and then wrapped, so the caller's ArrayLists can change afterwards
        // without affecting this chart.
        this.categories = Collections.unmodifiableList(new ArrayList<String>(categories));
        this.series = Collections.unmodifiableList(new ArrayList<Series>(series));
        this.minimum = minimum;
        this.maximum = maximum;
        this.converted = converted;
        this.scalePart = scalePart;
    }

    public Kind kind() { return this.type; }
    public int firstSliceAngle() { return this.firstSlice; }
    public boolean horizontal() { return this.horizontal; }
    public List<String> categories() { return this.categories; }
    public List<Series> series() { return this.series; }
    public double minimum() { return this.minimum; }
    public double maximum() { return this.maximum; }

    /**
     * Collects only element children in document order and skips text, comments and other nodes. A
     * null parent yields an empty list, which lets findChild chains walk through missing elements
     * and end in null without explicit checks.
     */
    public static ArrayList<Element> childElements(Element parent) {
        ArrayList<Element> children = new ArrayList<Element>();
        if (parent == null) {
            return children;
        }
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                children.add((Element) child);
            }
        }
        return children;
    }

    /**
     * Matches by local name and accepts both the transitional and the strict chart namespace, so
     * either flavour of the file parses the same way.
     */
    public static boolean isChartElement(String name, Element element) {
        return element != null
                && name.equals(element.getLocalName())
                && ("http://schemas.openxmlformats.org/drawingml/2006/chart".equals(element.getNamespaceURI())
                || "http://purl.oclc.org/ooxml/drawingml/chart".equals(element.getNamespaceURI()));
    }

    /**
     * Same test as isChartElement but for the main DrawingML namespace, which the series fill
     * elements use.
     */
    public static boolean isDrawingElement(String name, Element element) {
        return name.equals(element.getLocalName())
                && ("http://schemas.openxmlformats.org/drawingml/2006/main".equals(element.getNamespaceURI())
                || "http://purl.oclc.org/ooxml/drawingml/main".equals(element.getNamespaceURI()));
    }

    /**
     * Returns the single chart-namespace child with this name, or null when there is none or the
     * parent is null. A duplicate is reported through Failures.raiseIllegalArgument, and null
     * results should that call return.
     */
    public static Element findChild(String name, Element parent) {
        Element found = null;
        for (Element child : childElements(parent)) {
            if (isChartElement(name, child)) {
                // A repeated element is ambiguous and is rejected.
                if (found != null) {
                    Failures.raiseIllegalArgument("duplicate element: " + name);
                    return null;
                }
                found = child;
            }
        }
        return found;
    }

    public static Element findDrawingChild(String name, Element parent) {
        Element found = null;
        for (Element child : childElements(parent)) {
            if (isDrawingElement(name, child)) {
                if (found != null) {
                    Failures.raiseIllegalArgument("duplicate element: " + name);
                    return null;
                }
                found = child;
            }
        }
        return found;
    }

    /**
     * Resolves a data source that may be given either as a reference wrapping a cache or as an
     * inline literal. For a reference the cache child is returned; for a literal the element
     * itself, because both use the same ptCount/pt layout. Having neither yields null.
     */
    public static Element findCacheChild(Element parser, String referenceName,
            String cacheName, String literalName) {
        // A reference and a literal side by side is malformed.
        Element reference = findChild(referenceName, parser);
        Element literal = findChild(literalName, parser);
        if (reference != null) {
            if (literal != null) {
                return null;
            }
            return findChild(cacheName, reference);
        }
        return literal;
    }

    /**
     * A missing element counts as off, as do val "0" and "false". A present element without a val
     * attribute is on, because getAttribute then returns the empty string.
     */
    public static boolean isOff(Element element) {
        return element == null || "0".equals(element.getAttribute("val"))
                || "false".equals(element.getAttribute("val"));
    }

    /**
     * Accepts plain decimals with an optional exponent, such as "5", "5.", ".5" or "1.5e3", but
     * not hex, NaN or Infinity words. Text longer than 64 characters is rejected, as is any result
     * whose magnitude is above 1e12 or that overflows: "1e400" matches the pattern but parses to
     * infinity, so null is returned.
     */
    public static Double parseNumber(String text) {
        if (text.length() > 64 || !text.matches("[+-]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)(?:[eE][+-]?[0-9]+)?")) {
            return null;
        }
        double value = Double.parseDouble(text);
        return Double.isFinite(value) && Math.abs(value) <= 1e12 ? value : null;
    }

    /**
     * Reads a ptCount/pt cache into a list indexed by idx. ptCount must be 1 to 256, every pt
     * needs a unique in-range idx and a text-only v child, and children other than pt are ignored.
     * For example, ptCount 3 with points at idx 0 and 2 gives [a, null, c], and that is accepted
     * only when allowBlank is true.
     */
    public static ArrayList<String> readCache(Element parser, boolean allowBlank) {
        if (parser == null) {
            return null;
        }
        Element points = findChild("ptCount", parser);
        if (points == null) {
            return null;
        }
        int count;
        try {
            count = Integer.parseInt(points.getAttribute("val"));
        } catch (NumberFormatException ex) {
            return null;
        }
        if (count < 1 || count > 256) {
            return null;
        }
        // The null slots mark unfilled positions, which is how a repeated idx is detected below.
        ArrayList<String> values = new ArrayList<String>(Collections.nCopies(count, (String) null));
        int seen = 0;
        for (Element point : childElements(parser)) {
            if (!isChartElement("pt", point)) {
                continue;
            }
            int index;
            try {
                index = Integer.parseInt(point.getAttribute("idx"));
            } catch (NumberFormatException ex) {
                return null;
            }
            if (index < 0 || index >= count || values.get(index) != null) {
                return null;
            }
            Element value = findChild("v", point);
            String text = getElementText(value);
            if (text == null) {
                return null;
            }
            values.set(index, text);
            seen++;
        }
        // Missing points are only accepted when blanks are allowed.
        if (!allowBlank && seen != count) {
            return null;
        }
        return values;
    }

    /**
     * Takes the category source of a series. When both a string and a numeric source are present,
     * or neither, the result is null. A malformed reference that has a literal beside it counts as
     * absent.
     */
    public static ArrayList<String> readSeriesValues(Element series, boolean allowBlank) {
        // Categories come from either a string or a numeric source, never both.
        Element textReference = findCacheChild(series, "strRef", "strCache", "strLit");
        Element valueReference = findCacheChild(series, "numRef", "numCache", "numLit");
        if ((textReference != null) == (valueReference != null)) {
            return null;
        }
        return readCache(textReference != null ? textReference : valueReference, allowBlank);
    }

    /**
     * Gives the text of an element that has no element children and at most 1024 characters of
     * text; otherwise null. Comment and processing-instruction children do not cause rejection.
     */
    public static String getElementText(Element element) {
        if (element == null || element.getTextContent().length() > 1024) {
            return null;
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return null;
            }
        }
        return element.getTextContent();
    }

    /**
     * Yields "" both for a missing element and for a missing val attribute, so callers can compare
     * against literals without null checks.
     */
    public static String getValAttribute(Element element) {
        return element == null ? "" : element.getAttribute("val");
    }

    @SneakyThrows
    public static OfficeEditorCachedChart parseChart(byte[] bytes,
            Map images, boolean allowExtendedCharts) throws DocumentReadLimitException {
        if (bytes == null) {
            return null;
        }
        // The size excess is passed to DocumentLimits.reportExceeded, and null follows should that
        // call return.
        if (bytes.length > 268435456L) {
            DocumentLimits.reportExceeded(DocumentReadLimitException.Kind.ZIP_ENTRY_BYTES,
                    bytes.length, 268435456L);
            return null;
        }
        try {
            Element root = WordEditorCodec.parseDocumentXml(bytes).getDocumentElement();
            // Only a chartSpace root in a chart namespace is accepted; chart and plotArea may then
            // be null, and the lookups that follow simply find nothing.
            if (!isChartElement("chartSpace", root)) {
                return null;
            }
            Element chart = findChild("chart", root);
            Element plotArea = findChild("plotArea", chart);
            // Every kind present in plotArea is looked up, and a second match rejects the file.
            // Pie, pie3D and doughnut all map to Kind.PIE. doughnutChart is skipped unless
            // extended charts are allowed, so a doughnut then either leaves chartNode null or is
            // rejected as an extra chart in the next loop.
            String[] kinds = new String[] {
                    "barChart", "lineChart", "pieChart", "pie3DChart", "doughnutChart"
            };
            Element chartNode = null;
            Kind type = null;
            for (String expected : kinds) {
                if ("doughnutChart".equals(expected) && !allowExtendedCharts) {
                    continue;
                }
                Element candidate = findChild(expected, plotArea);
                if (candidate != null) {
                    if (chartNode != null) {
                        return null;
                    }
                    chartNode = candidate;
                    type = "barChart".equals(expected) ? Kind.BAR
                            : "lineChart".equals(expected) ? Kind.LINE : Kind.PIE;
                }
            }
            if (chartNode == null) {
                return null;
            }
            Element valueAxis = null;
            Double explicitMinimum = null;
            Double explicitMaximum = null;
            // Rejects any other element ending in "Chart" and inspects every valAx. Axes without
            // bounds are just recorded. A bounded axis is accepted only for extended bar charts
            // when no value axis came before it, and a logarithmic axis always rejects the chart.
            for (Element child : childElements(plotArea)) {
                String localName = child.getLocalName();
                if (localName.endsWith("Chart") && child != chartNode) {
                    return null;
                }
                if (!isChartElement("valAx", child)) {
                    continue;
                }
                Element scaling = findChild("scaling", child);
                if (findChild("logBase", scaling) != null) {
                    return null;
                }
                Element min = findChild("min", scaling);
                Element max = findChild("max", scaling);
                if (min == null && max == null) {
                    valueAxis = child;
                    continue;
                }
                // Explicit axis bounds are only taken for a single bar value axis.
                if (!allowExtendedCharts || type != Kind.BAR || valueAxis != null) {
                    return null;
                }
                if (min != null) {
                    explicitMinimum = parseNumber(getValAttribute(min));
                    if (explicitMinimum == null) {
                        return null;
                    }
                }
                if (max != null) {
                    explicitMaximum = parseNumber(getValAttribute(max));
                    if (explicitMaximum == null) {
                        return null;
                    }
                }
                valueAxis = child;
            }
            String direction = getValAttribute(findChild("barDir", chartNode));
            Element groupingNode = findChild("grouping", chartNode);
            // An extended bar chart with neither a grouping element nor any series is treated as
            // clustered; otherwise the grouping val is used, which is "" when the element is
            // missing.
            String grouping = allowExtendedCharts && type == Kind.BAR
                    && groupingNode == null
                    && childElements(chartNode).stream().noneMatch(child -> isChartElement(
                            "ser", child))
                            ? "clustered"
                            : getValAttribute(groupingNode);
            // Stacked bars are accepted only in extended mode, and then blank handling depends on
            // dispBlanksAs.
            boolean stackedPromotion = allowExtendedCharts && type == Kind.BAR
                    && "stacked".equals(grouping);
            String blankPolicy = stackedPromotion
                    ? getValAttribute(findChild("dispBlanksAs", chart)) : "";
            // A missing or empty dispBlanksAs, or "gap", lets caches have unfilled points and
            // turns blank values into NaN. Any other policy, such as "zero", keeps the strict
            // reading.
            boolean nonzeroNanGapDelimiter =
                    stackedPromotion && (blankPolicy.isEmpty() || "gap".equals(blankPolicy));
            // Bars must have direction "col" or "bar" and be clustered or promoted stacked; for
            // example, percentStacked or a missing barDir gives null.
            if (type == Kind.BAR
                    && ((!"col".equals(direction) && !"bar".equals(direction))
                    || (!"clustered".equals(grouping) && !stackedPromotion))) {
                return null;
            }
            // Lines must be standard or stacked, and the chart-level smooth flag must be off or
            // absent.
            if ((type == Kind.LINE
                    && !"standard".equals(grouping) && !"stacked".equals(grouping))
                    || (type == Kind.LINE && !isOff(findChild("smooth", chartNode)))) {
                return null;
            }
            // A non-numeric firstSliceAng makes parseInt throw NumberFormatException, which the
            // IllegalArgumentException handler turns into null.
            int firstSlice = type == Kind.PIE && findChild("firstSliceAng", chartNode) != null
                    ? Integer.parseInt(getValAttribute(findChild("firstSliceAng", chartNode)))
                    : 0;
            if (firstSlice < 0 || firstSlice > 360) {
                return null;
            }

            ArrayList<Series> values = new ArrayList<Series>();
            ArrayList<String> categories = null;
            double minimum = 0;
            double maximum = 0;
            int plottedSeries = 0;
            // At most 16 series: the check runs before each add, so a 17th ser element rejects the
            // chart. Smoothed line series and pie series with a nonzero explosion are rejected as
            // well.
            for (Element child : childElements(chartNode)) {
                if (!isChartElement("ser", child)) {
                    continue;
                }
                if (values.size() >= 16
                        || (type == Kind.LINE && !isOff(findChild("smooth", child)))
                        || (type == Kind.PIE && findChild("explosion", child) != null
                        && !"0".equals(getValAttribute(findChild("explosion", child))))) {
                    return null;
                }
                // Categories and values are read under the same blank policy, must have equal
                // lengths, and every series must carry a category list equal to the first one,
                // including any null slots.
                ArrayList<String> seriesCategories = readSeriesValues(findChild("cat", child),
                        nonzeroNanGapDelimiter);
                ArrayList<String> value = readCache(findCacheChild(findChild("val", child),
                        "numRef", "numCache", "numLit"), nonzeroNanGapDelimiter);
                if (seriesCategories == null || value == null
                        || seriesCategories.size() != value.size()) {
                    return null;
                }
                if (categories == null) {
                    categories = seriesCategories;
                } else if (!categories.equals(seriesCategories)) {
                    return null;
                }
                double[] actual = new double[value.size()];
                boolean plotted = false;
                // Blank points become NaN only under the gap policy; every other value must match
                // the numeric pattern and be finite, and pie values must not be negative. Unlike
                // parseNumber, no 1e12 cap applies here.
                for (int index = 0; index < actual.length; index++) {
                    String text = value.get(index);
                    if (text != null) {
                        text = text.trim();
                    }
                    if (nonzeroNanGapDelimiter && (text == null || text.isEmpty())) {
                        actual[index] = Double.NaN;
                        continue;
                    }
                    if (text == null
                            || !text.matches("[+-]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)(?:[eE][+-]?[0-9]+)?")) {
                        return null;
                    }
                    actual[index] = Double.parseDouble(text);
                    if (!Double.isFinite(actual[index])) {
                        return null;
                    }
                    if (type == Kind.PIE && actual[index] < 0) {
                        return null;
                    }
                    minimum = Math.min(minimum, actual[index]);
                    maximum = Math.max(maximum, actual[index]);
                    plotted = true;
                }
                // A series counts as plotted when at least one of its points is non-blank; the
                // stacked check after the loop relies on this count.
                if (plotted) {
                    plottedSeries++;
                }
                // The name comes from an inline tx/v or from a one-point string source. A missing
                // tx gives "", and so does a blank single point under the gap policy.
                String name = "";
                Element text = findChild("tx", child);
                if (text != null) {
                    Element literal = findChild("v", text);
                    if (literal != null) {
                        name = getElementText(literal);
                        if (name == null) {
                            return null;
                        }
                    } else {
                        ArrayList<String> names =
                                readCache(findCacheChild(text, "strRef", "strCache", "strLit"),
                                        nonzeroNanGapDelimiter);
                        if (names == null || names.size() != 1) {
                            return null;
                        }
                        name = names.get(0) != null ? names.get(0) : "";
                    }
                }
                // Both lookups tolerate a null parent, so a series without spPr or without
                // solidFill gets color -1.
                Element limited = findDrawingChild("srgbClr",
                        findDrawingChild("solidFill", findChild("spPr", child)));
                int color = limited != null && limited.getAttribute("val").matches("[0-9A-Fa-f]{6}")
                        ? Integer.parseInt(limited.getAttribute("val"), 16) : -1;
                values.add(new Series(name, actual, color));
            }
            // A stacked chart must have exactly one series with plotted values.
            if (values.isEmpty() || categories == null || categories.isEmpty()
                    || (stackedPromotion && plottedSeries != 1)) {
                return null;
            }
            // A pie must have exactly one series, at most 16 slices and a finite positive total.
            // NaN slices cannot occur here because blank handling is enabled only for bars.
            if (type == Kind.PIE) {
                if (values.size() != 1 || categories.size() > 16) {
                    return null;
                }
                double total = 0.0;
                for (double slice : values.get(0).values) {
                    total += slice;
                }
                if (!Double.isFinite(total) || total <= 0.0) {
                    return null;
                }
                // Exploded data points are not supported.
                for (Element series : childElements(chartNode)) {
                    if (!isChartElement("ser", series)) {
                        continue;
                    }
                    for (Element point : childElements(series)) {
                        if (isChartElement("dPt", point) && findChild("explosion", point) != null
                                && !"0".equals(getValAttribute(findChild("explosion", point)))) {
                            return null;
                        }
                    }
                }
            }
            // A stacked line chart is accepted only with exactly one series.
            if (type == Kind.LINE && "stacked".equals(grouping) && values.size() != 1) {
                return null;
            }
            // Horizontal bars lose 27 px of room for every row of four series.
            int seriesRows = (values.size() + 3) / 4;
            int barRoom = "bar".equals(direction) ? 442 - seriesRows * 27 : 832;
            if (type == Kind.BAR && (long) categories.size() * values.size() > barRoom * 0.76) {
                return null;
            }
            // Because the range starts at zero, equality means every plotted value was 0 or
            // nothing was plotted; the range then becomes 0 to 1.
            if (maximum == minimum) {
                maximum = minimum + 1;
            }
            // Catches ranges whose width overflows, such as -1e308 to 1e308.
            if (!Double.isFinite(maximum - minimum) || maximum <= minimum) {
                return null;
            }
            // The 3D pie rendering is attempted only when images are supplied and the maximum is
            // positive and finite as a float; a maximum of 1e39 becomes infinity as a float and is
            // skipped. A builder failure leaves converted null.
            boolean pie3D = isChartElement("pie3DChart", chartNode);
            ConvertedChart converted = null;
            if (images != null && pie3D) {
                float top = (float) maximum;
                if (top > 0.0f && Float.isFinite(top)) {
                    try {
                        converted = ConvertedChart.build3DPieChart(root, chart, chartNode,
                                findChild("ser", chartNode), categories, values.get(0), images);
                    } catch (IllegalArgumentException ignored) {
                        converted = null;
                    }
                }
            }
            boolean doughnut = isChartElement("doughnutChart", chartNode);
            boolean scalePart = false;
            // The axis range comes from explicit bounds where they were given, otherwise from the
            // data range. It must be under 1e12 in magnitude, at least 1e-8 wide and still
            // increasing after rounding to float; a doughnut also needs a positive float maximum.
            // The builder then receives an empty map when images is null.
            if (allowExtendedCharts && (type == Kind.BAR || doughnut)) {
                double axisMinimum = explicitMinimum != null ? explicitMinimum : minimum;
                double axisMaximum = explicitMaximum != null ? explicitMaximum : maximum;
                if (Math.abs(axisMinimum) <= 1e12 && Math.abs(axisMaximum) <= 1e12
                        && Math.abs(minimum) <= 1e12 && Math.abs(maximum) <= 1e12
                        && axisMaximum - axisMinimum >= 1e-8
                        && (float) axisMinimum < (float) axisMaximum
                        && (!doughnut || (float) maximum > 0.0f)
                        && (valueAxis == null || findChild("valAx", plotArea) != null)) {
                    Map scaleImages = images != null ? images : Collections.emptyMap();
                    try {
                        converted = ConvertedChart.buildBarOrDoughnutChart(root, chart, plotArea,
                                chartNode, grouping, categories, values, scaleImages,
                                explicitMinimum, explicitMaximum);
                    } catch (IllegalArgumentException ignored) {
                        // The previous result is kept.
                    }
                    scalePart = converted != null;
                }
                // These charts cannot be shown from the cache alone.
                if (!scalePart && (doughnut || stackedPromotion
                        || explicitMinimum != null || explicitMaximum != null)) {
                    return null;
                }
            }
            return new OfficeEditorCachedChart(type, "bar".equals(direction), pie3D,
                    firstSlice, categories, values, minimum, maximum, converted, scalePart);
        } catch (DocumentReadLimitException exception) {
            throw exception;
        } catch (IOException | IllegalArgumentException ignored) {
            return null;
        }
    }

}

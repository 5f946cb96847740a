/*
 * Converts a parsed DrawingML chart (W3C DOM) into a new dom4j chart tree. It copies only values
 * that pass bounded-integer, regular-expression or fixed-list checks, and drops the rest. The two
 * builders, build3DPieChart and buildBarOrDoughnutChart, each start from createChartSpace, add
 * plot-area settings, emit one `ser` per series through writeSeries, and bar charts also get
 * category and value axes. The shared helpers append to a dom4j parent given by the caller, and
 * most add nothing when their source is null. Scheme colours pass only if their key is in the
 * schemeColors map, which is kept with the result.
 */
package net.telrario.officereader.services.officeedit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.telrario.office.fc.dom4j.DocumentHelper;
import net.telrario.office.fc.dom4j.Element;

import unnamed.ErrorReporter;

public final class ConvertedChart
{
    /**
     * The `chartSpace` element built by a builder; it carries the whole converted chart.
     */
    public final Element root;
    public final Map schemeColors;

    public ConvertedChart( final Element root, final Map schemeColors )
    {
        this.root = root;
        // The map is copied and wrapped, so later changes to the caller's map do not reach this
        // object.
        this.schemeColors = Collections.unmodifiableMap(new HashMap(schemeColors));
    }

    /**
     * Fills one `ser` element in this order: name, shape properties, an optional gradient, data
     * labels, per-point overrides, then category and value literals. With richFormatting, `pt`
     * elements keep their original index as an `idx` attribute, `ptCount` is written, and a linear
     * gradient fill may be copied. Without it, points are written without `idx` and `dPt` indexes
     * are renumbered to match.
     */
    public static void writeSeries( final org.w3c.dom.Element source, final Element target, final ArrayList categories, final OfficeEditorCachedChart.Series series, final Map schemeColors, final boolean richFormatting )
    {
        final Element seriesName = target.addElement("tx").addElement("v");
        final String name = series.name();
        final double[] values = series.values;
        seriesName.addText(name);
        final org.w3c.dom.Element columnSource = OfficeEditorCachedChart.findChild("spPr", source);
        // Handles a null source by adding nothing, so a series without `spPr` gets no `spPr`
        // element.
        writeShapeProperties(columnSource, target, schemeColors);
        if ( richFormatting )
        {
            final Element properties = target.element("spPr");
            final org.w3c.dom.Element gradientFill = OfficeEditorCachedChart.findDrawingChild("gradFill", columnSource);
            final org.w3c.dom.Element linearGradient = OfficeEditorCachedChart.findDrawingChild("lin", gradientFill);
            // The gradient is copied only when writeShapeProperties produced an `spPr` and
            // writeFill put neither `solidFill` nor `noFill` in it. writeFill itself never copies
            // gradFill.
            if ( linearGradient != null && properties != null && properties.element("solidFill") == null && properties.element("noFill") == null )
            {
                // The angle must lie between 0 and 21600000; if it is missing or out of range, the
                // gradient is dropped.
                final Integer angle = parseBoundedInt(0, 21600000, linearGradient.getAttribute("ang"));
                final ArrayList stops = OfficeEditorCachedChart.childElements(OfficeEditorCachedChart.findDrawingChild("gsLst", gradientFill));
                // A gradient needs 2 to 64 stops; any other count skips it.
                if ( angle != null && stops.size() >= 2 && stops.size() <= 64 )
                {
                    Element gradientProperties = DocumentHelper.createElement("gradFill");
                    final Element gradientStops = gradientProperties.addElement("gsLst");
                    // Starting at -1 lets a first stop at position 0 pass. Stop positions must not
                    // decrease: 0, 50000, 50000 passes, but 0, 60000, 40000 drops the whole
                    // gradient.
                    int previousPosition = -1;
                    for ( final Iterator iterator = stops.iterator(); iterator.hasNext(); )
                    {
                        final org.w3c.dom.Element source1 = (org.w3c.dom.Element)iterator.next();
                        final Integer position = parseBoundedInt(0, 100000, source1.getAttribute("pos"));
                        if ( !OfficeEditorCachedChart.isDrawingElement("gs", source1) || position == null || position.intValue() < previousPosition )
                        {
                            gradientProperties = null;
                            break;
                        }
                        previousPosition = position.intValue();
                        final Element stop = DocumentHelper.createElement("stop");
                        // The colour is written into a scratch `stop` element under a `color`
                        // wrapper, so it can be checked and then moved.
                        writeColorChoice(source1, stop, "color", schemeColors);
                        // If the stop's colour was rejected, the whole gradient is discarded
                        // rather than written with a stop missing.
                        if ( stop.element("color") == null )
                        {
                            gradientProperties = null;
                            break;
                        }
                        // The single colour element inside the wrapper is detached so it can be
                        // re-parented under the new `gs` element.
                        final Element color = stop.element("color").elements().get(0);
                        color.detach();
                        gradientStops.addElement("gs").addAttribute("pos", Integer.toString(position.intValue())).add(color);
                    }
                    if ( gradientProperties != null )
                    {
                        gradientProperties.addElement("lin").addAttribute("ang", Integer.toString(angle.intValue()));
                        // The finished gradFill is added to the `spPr` written above, next to any
                        // `ln` already there.
                        properties.add(gradientProperties);
                    }
                }
            }
        }
        writeDataLabels(OfficeEditorCachedChart.findChild("dLbls", source), target, schemeColors);
        // Marks which category indexes already had a `dPt`, so a duplicate can be caught.
        final boolean[] usedPointIndexes = new boolean[categories.size()];
        final int[] targetPointIndexes = new int[categories.size()];
        int renderedPointCount = 0;
        // Points without a value are skipped, so the remaining ones are renumbered.
        for ( int index = 0; index < targetPointIndexes.length; index++ )
            targetPointIndexes[index] = Double.isNaN(values[index]) ? -1 : renderedPointCount++;
        // Only `dPt` children are read here; their order in the source sets the order of the
        // written `dPt` elements.
        for ( final Iterator iterator1 = OfficeEditorCachedChart.childElements(source).iterator(); iterator1.hasNext(); )
        {
            final org.w3c.dom.Element source2 = (org.w3c.dom.Element)iterator1.next();
            if ( !OfficeEditorCachedChart.isChartElement("dPt", source2) )
                continue;
            final org.w3c.dom.Element pointIndex = OfficeEditorCachedChart.findChild("idx", source2);
            // An `idx` that is missing, not an integer, or outside 0..categories-1 causes that
            // point to be skipped.
            final Integer index = parseBoundedInt(0, categories.size() - 1, OfficeEditorCachedChart.getValAttribute(pointIndex));
            if ( index == null )
                continue;
            if ( usedPointIndexes[index.intValue()] )
            {
                // A second `dPt` for the same index reports an error and stops. Elements already
                // added to target stay there.
                ErrorReporter.throwEmptyIllegalArgument();
                return;
            }
            usedPointIndexes[index.intValue()] = true;
            // A point whose value is NaN is marked as used but not written, since it has no
            // rendered position.
            if ( targetPointIndexes[index.intValue()] < 0 )
                continue;
            final Element dataPoint = target.addElement("dPt");
            // Example: values [1, NaN, 3] give targetPointIndexes [0, -1, 1]. A `dPt` with idx 2
            // is then written as 2 with rich formatting and as 1 without it.
            dataPoint.addElement("idx").addAttribute("val", Integer.toString(richFormatting ? index.intValue() : targetPointIndexes[index.intValue()]));
            writeShapeProperties(OfficeEditorCachedChart.findChild("spPr", source2), dataPoint, schemeColors);
        }
        final Element categoryLiteral = target.addElement("cat").addElement("strLit");
        final Element valueLiteral = target.addElement("val").addElement("numLit");
        if ( richFormatting )
        {
            // ptCount counts every category, including those skipped below, because rich points
            // carry explicit `idx` attributes.
            categoryLiteral.addElement("ptCount").addAttribute("val", Integer.toString(categories.size()));
            valueLiteral.addElement("ptCount").addAttribute("val", Integer.toString(categories.size()));
        }
        for ( int index = 0; index < categories.size(); index++ )
        {
            final String category = (String)categories.get(index);
            // A null category writes no category point, and a NaN value writes no value point. The
            // two lists can therefore differ in length, and idx keeps them aligned.
            if ( category != null )
            {
                final Element categoryPoint = categoryLiteral.addElement("pt");
                if ( richFormatting )
                    categoryPoint.addAttribute("idx", Integer.toString(index));
                categoryPoint.addElement("v").addText(category);
            }
            if ( !Double.isNaN(values[index]) )
            {
                final Element valuePoint = valueLiteral.addElement("pt");
                if ( richFormatting )
                    valuePoint.addAttribute("idx", Integer.toString(index));
                valuePoint.addElement("v").addText(Double.toString(series.value(index)));
            }
        }
    }

    /**
     * Writes one axis element named by `name`; buildBarOrDoughnutChart calls it for both `catAx`
     * and `valAx`. If source is null, nothing is written.
     */
    public static void writeValueAxis( final org.w3c.dom.Element source, final Element target, final String name, final Map schemeColors, final Double minimum, final Double maximum )
    {
        if ( source == null )
            return;
        final org.w3c.dom.Element position = OfficeEditorCachedChart.findChild("axPos", source);
        String positionValue = OfficeEditorCachedChart.getValAttribute(position);
        // Any position other than l, r, t or b falls back to l for `valAx` and to b for any other
        // axis name.
        if ( !positionValue.matches("l|r|t|b") )
            positionValue = "valAx".equals(name) ? "l" : "b";
        final Element axis = target.addElement(name);
        axis.addElement("axPos").addAttribute("val", positionValue);
        // A `scaling` element is written only when at least one bound is given; each bound is
        // written with Double.toString.
        if ( minimum != null || maximum != null )
        {
            final Element scaling = axis.addElement("scaling");
            if ( minimum != null )
                scaling.addElement("min").addAttribute("val", Double.toString(minimum.doubleValue()));
            if ( maximum != null )
                scaling.addElement("max").addAttribute("val", Double.toString(maximum.doubleValue()));
        }
        writeShapeProperties(OfficeEditorCachedChart.findChild("spPr", source), axis, schemeColors);
        writeRichText(OfficeEditorCachedChart.findChild("txPr", source), axis, "txPr", false, schemeColors);
        // A gridline element is copied whenever it is present in the source, even when it has no
        // `spPr` to carry over.
        for ( final String gridline : new String[] { "majorGridlines", "minorGridlines" } )
        {
            final org.w3c.dom.Element grid = OfficeEditorCachedChart.findChild(gridline, source);
            if ( grid != null )
                writeShapeProperties(OfficeEditorCachedChart.findChild("spPr", grid), axis.addElement(gridline), schemeColors);
        }
    }

    /**
     * Builds the outer `chartSpace` with its shape and text properties, then a `chart` element
     * with an optional title and legend. source is the chart-space element and definition the
     * chart element inside it. The builders fetch the `chart` child again to add their content.
     */
    public static Element createChartSpace( final org.w3c.dom.Element source, final org.w3c.dom.Element definition, final Map schemeColors )
    {
        final Element chartSpace = DocumentHelper.createElement("chartSpace");
        writeShapeProperties(OfficeEditorCachedChart.findChild("spPr", source), chartSpace, schemeColors);
        writeRichText(OfficeEditorCachedChart.findChild("txPr", source), chartSpace, "txPr", false, schemeColors);
        final Element chart = chartSpace.addElement("chart");
        final org.w3c.dom.Element title = OfficeEditorCachedChart.findChild("title", definition);
        if ( title != null )
        {
            final Element chartTitle = chart.addElement("title");
            writeRichText(OfficeEditorCachedChart.findChild("txPr", title), chartTitle, "txPr", false, schemeColors);
            final org.w3c.dom.Element titleText = OfficeEditorCachedChart.findChild("rich", OfficeEditorCachedChart.findChild("tx", title));
            // Only the title's rich text copies runs; every other writeRichText call copies
            // paragraph properties only.
            if ( titleText != null )
                writeRichText(titleText, chartTitle.addElement("tx"), "rich", true, schemeColors);
        }
        final org.w3c.dom.Element legend = OfficeEditorCachedChart.findChild("legend", definition);
        if ( legend != null )
        {
            final Element chartLegend = chart.addElement("legend");
            final String position = OfficeEditorCachedChart.getValAttribute(OfficeEditorCachedChart.findChild("legendPos", legend));
            // A legend position outside l, r, t, b and tr is dropped, but the legend itself is
            // still written.
            if ( position.matches("l|r|t|b|tr") )
                chartLegend.addElement("legendPos").addAttribute("val", position);
            writeRichText(OfficeEditorCachedChart.findChild("txPr", legend), chartLegend, "txPr", false, schemeColors);
        }
        return chartSpace;
    }

    /**
     * Copies one colour when source has exactly one child, that child is a drawing element, and
     * its value passes the check. For srgbClr and sysClr the value must be six hex digits, with
     * sysClr read from `lastClr`; schemeClr needs a key present in schemeColors. Any other colour
     * type is dropped. Example: srgbClr val="1A2B3C" with alpha 50000 becomes parent/name/srgbClr
     * val="1A2B3C"/alpha val="50000".
     */
    public static void writeColorChoice( final org.w3c.dom.Element source, final Element parent, final String name, final Map schemeColors )
    {
        final ArrayList children = OfficeEditorCachedChart.childElements(source);
        if ( children.size() != 1 )
            return;
        final org.w3c.dom.Element color = (org.w3c.dom.Element)children.get(0);
        final String type = color.getLocalName();
        if ( !OfficeEditorCachedChart.isDrawingElement(type, color) )
            return;
        final String valueName = "sysClr".equals(type) ? "lastClr" : "val";
        final String value = color.getAttribute(valueName);
        if ( "srgbClr".equals(type) || "sysClr".equals(type) ? value.matches("[a-fA-F0-9]{6}") : "schemeClr".equals(type) && schemeColors.containsKey(value) )
        {
            final Element colorChoice = parent.addElement(name).addElement(type).addAttribute(valueName, value);
            // Each transform is kept only if its value lies between 0 and 100000; the others are
            // left out one by one.
            for ( final String transform : new String[] { "alpha", "tint", "shade", "lumMod", "lumOff" } )
            {
                final Integer amount = parseBoundedInt(0, 100000, OfficeEditorCachedChart.getValAttribute(OfficeEditorCachedChart.findDrawingChild(transform, color)));
                if ( amount != null )
                    colorChoice.addElement(transform).addAttribute("val", Integer.toString(amount.intValue()));
            }
        }
    }

    /**
     * Copies a boolean child element. A missing val becomes "1"; a val outside 0, 1, true or false
     * drops the flag.
     */
    public static void writeBooleanFlag( final org.w3c.dom.Element source, final Element target, final String name )
    {
        final org.w3c.dom.Element element = OfficeEditorCachedChart.findChild(name, source);
        if ( element == null )
            return;
        final String value = element.getAttribute("val");
        if ( !value.isEmpty() && !value.matches("0|1|true|false") )
            return;
        target.addElement(name).addAttribute("val", value.isEmpty() ? "1" : value);
    }

    /**
     * Copies the named child's val only when it parses within minimum..maximum inclusive.
     */
    public static void writeBoundedInt( final org.w3c.dom.Element source, final Element target, final String name, final int minimum, final int maximum )
    {
        final Integer value = parseBoundedInt(minimum, maximum, OfficeEditorCachedChart.getValAttribute(OfficeEditorCachedChart.findChild(name, source)));
        if ( value != null )
            target.addElement(name).addAttribute("val", Integer.toString(value.intValue()));
    }

    /**
     * Checks the fill kinds in a fixed order: noFill, then solidFill, then pattFill. The first one
     * found wins, even if its colour is then rejected. For example, a solidFill with an invalid
     * colour writes nothing and never falls through to pattFill.
     */
    public static void writeFill( final org.w3c.dom.Element source, final Element target, final Map schemeColors )
    {
        if ( OfficeEditorCachedChart.findDrawingChild("noFill", source) != null )
        {
            target.addElement("noFill");
            return;
        }
        final org.w3c.dom.Element solidFill = OfficeEditorCachedChart.findDrawingChild("solidFill", source);
        if ( solidFill != null )
        {
            writeColorChoice(solidFill, target, "solidFill", schemeColors);
            return;
        }
        final org.w3c.dom.Element patternFill = OfficeEditorCachedChart.findDrawingChild("pattFill", source);
        if ( patternFill == null )
            return;
        final String preset = patternFill.getAttribute("prst");
        // A preset name must be a letter followed by at most 19 letters or digits.
        if ( !preset.matches("[a-zA-Z][a-zA-Z0-9]{0,19}") )
            return;
        final Element pattern = target.addElement("pattFill").addAttribute("prst", preset);
        writeColorChoice(OfficeEditorCachedChart.findDrawingChild("fgClr", patternFill), pattern, "fgClr", schemeColors);
        writeColorChoice(OfficeEditorCachedChart.findDrawingChild("bgClr", patternFill), pattern, "bgClr", schemeColors);
    }

    /**
     * Returns null for anything but an optional sign and 1 to 10 digits, such as "" or "1.5". The
     * value is parsed as a long, so "9999999999" cannot overflow and is rejected by the bounds
     * check instead.
     */
    public static Integer parseBoundedInt( final int minimum, final int maximum, final String value )
    {
        if ( !value.matches("[+-]?[0-9]{1,10}") )
            return null;
        final long parsed = Long.parseLong(value);
        return parsed < minimum || parsed > maximum ? null : Integer.valueOf((int)parsed);
    }

    /**
     * Adds `dLbls` whenever the source exists, keeping only showVal, showPercent and label text
     * properties.
     */
    public static void writeDataLabels( final org.w3c.dom.Element source, final Element target, final Map schemeColors )
    {
        if ( source == null )
            return;
        final Element labels = target.addElement("dLbls");
        writeBooleanFlag(source, labels, "showVal");
        writeBooleanFlag(source, labels, "showPercent");
        writeRichText(OfficeEditorCachedChart.findChild("txPr", source), labels, "txPr", false, schemeColors);
    }

    /**
     * Builds a one-series 3D pie. view3D rotations are limited to -90..90 for X and 0..360 for Y,
     * and depthPercent only has to be non-negative. The series is written without rich formatting,
     * so points carry no `idx` and `dPt` indexes are renumbered past NaN values.
     */
    public static ConvertedChart build3DPieChart( final org.w3c.dom.Element source, final org.w3c.dom.Element definition, final org.w3c.dom.Element plot, final org.w3c.dom.Element pieSeries, final ArrayList categories, final OfficeEditorCachedChart.Series series, final Map schemeColors )
    {
        final Element chartSpace = createChartSpace(source, definition, schemeColors);
        final Element chart = chartSpace.element("chart");
        final org.w3c.dom.Element view = OfficeEditorCachedChart.findChild("view3D", definition);
        if ( view != null )
        {
            final Element viewSettings = chart.addElement("view3D");
            writeBoundedInt(view, viewSettings, "rotX", -90, 90);
            writeBoundedInt(view, viewSettings, "rotY", 0, 360);
            writeBoundedInt(view, viewSettings, "depthPercent", 0, Integer.MAX_VALUE);
        }
        final Element pie = chart.addElement("plotArea").addElement("pie3DChart");
        writeBooleanFlag(plot, pie, "varyColors");
        writeDataLabels(OfficeEditorCachedChart.findChild("dLbls", plot), pie, schemeColors);
        writeSeries(pieSeries, pie.addElement("ser"), categories, series, schemeColors, false);
        return new ConvertedChart(chartSpace, schemeColors);
    }

    /**
     * Writes a run-properties element under `name`. It keeps size only within 100..40000, b and i
     * only as 0, 1, true or false, and typefaces only when non-empty and at most 128 characters,
     * then adds a solid fill colour.
     */
    public static void writeTextRunProperties( final org.w3c.dom.Element source, final Element parent, final String name, final Map schemeColors )
    {
        if ( source == null )
            return;
        final Element target = parent.addElement(name);
        final Integer size = parseBoundedInt(100, 40000, source.getAttribute("sz"));
        if ( size != null )
            target.addAttribute("sz", Integer.toString(size.intValue()));
        for ( final String attribute : new String[] { "b", "i" } )
        {
            final String value = source.getAttribute(attribute);
            if ( value.matches("0|1|true|false") )
                target.addAttribute(attribute, value);
        }
        for ( final String typeface : new String[] { "latin", "ea", "cs" } )
        {
            final org.w3c.dom.Element font = OfficeEditorCachedChart.findDrawingChild(typeface, source);
            if ( font != null )
            {
                final String face = font.getAttribute("typeface");
                if ( !face.isEmpty() && face.length() <= 128 )
                    target.addElement(typeface).addAttribute("typeface", face);
            }
        }
        writeColorChoice(OfficeEditorCachedChart.findDrawingChild("solidFill", source), target, "solidFill", schemeColors);
    }

    /**
     * Adds `spPr` whenever source is non-null, even if no fill or line survives the checks.
     */
    public static void writeShapeProperties( final org.w3c.dom.Element source, final Element parent, final Map schemeColors )
    {
        if ( source != null )
        {
            final Element target = parent.addElement("spPr");
            writeFill(source, target, schemeColors);
            final org.w3c.dom.Element line = OfficeEditorCachedChart.findDrawingChild("ln", source);
            if ( line != null )
            {
                final Element outline = target.addElement("ln");
                // The width is kept only between 0 and 914400 EMU, which is one inch.
                final Integer width = parseBoundedInt(0, 914400, line.getAttribute("w"));
                if ( width != null )
                    outline.addAttribute("w", Integer.toString(width.intValue()));
                final String dash = OfficeEditorCachedChart.getValAttribute(OfficeEditorCachedChart.findDrawingChild("prstDash", line));
                if ( dash.matches("solid|dot|dash|lgDash|dashDot|lgDashDot|lgDashDotDot|sysDash|sysDot|sysDashDot|sysDashDotDot") )
                    outline.addElement("prstDash").addAttribute("val", dash);
                // The outline's fill follows the same noFill, solidFill, pattFill order as the
                // shape fill.
                writeFill(line, outline, schemeColors);
            }
        }
    }

    /**
     * Returns null unless chartType is a barChart or doughnutChart with at most 64 categories. The
     * nth `ser` child is paired with series.get(n), so the series list must have one entry for
     * each `ser` in source order. idx and order are renumbered from 0. barDir is copied as read,
     * grouping comes from `type`, and axes are written only for bars.
     */
    public static ConvertedChart buildBarOrDoughnutChart( final org.w3c.dom.Element source, final org.w3c.dom.Element definition, final org.w3c.dom.Element plot, final org.w3c.dom.Element chartType, final String type, final ArrayList categories, final ArrayList series, final Map schemeColors, final Double minimum, final Double maximum )
    {
        final boolean bar = OfficeEditorCachedChart.isChartElement("barChart", chartType);
        if ( !bar && !OfficeEditorCachedChart.isChartElement("doughnutChart", chartType) || categories.size() > 64 )
            return null;
        final Element chartSpace = createChartSpace(source, definition, schemeColors);
        final Element chart = chartSpace.element("chart");
        final Element targetPlot = chart.addElement("plotArea");
        writeShapeProperties(OfficeEditorCachedChart.findChild("spPr", plot), targetPlot, schemeColors);
        final Element targetType = targetPlot.addElement(bar ? "barChart" : "doughnutChart");
        if ( bar )
        {
            targetType.addElement("barDir").addAttribute("val", OfficeEditorCachedChart.getValAttribute(OfficeEditorCachedChart.findChild("barDir", chartType)));
            targetType.addElement("grouping").addAttribute("val", type);
            // Bars allow a gap width of 0..500 and an overlap of -100..100; doughnuts allow a hole
            // size of 10..90 and a first slice angle of 0..360.
            writeBoundedInt(chartType, targetType, "gapWidth", 0, 500);
            writeBoundedInt(chartType, targetType, "overlap", -100, 100);
        }
        else
        {
            writeBoundedInt(chartType, targetType, "holeSize", 10, 90);
            writeBoundedInt(chartType, targetType, "firstSliceAng", 0, 360);
        }
        writeBooleanFlag(chartType, targetType, "varyColors");
        writeDataLabels(OfficeEditorCachedChart.findChild("dLbls", chartType), targetType, schemeColors);
        int seriesIndex = 0;
        for ( final Iterator iterator = OfficeEditorCachedChart.childElements(chartType).iterator(); iterator.hasNext(); )
        {
            final org.w3c.dom.Element seriesSource = (org.w3c.dom.Element)iterator.next();
            if ( !OfficeEditorCachedChart.isChartElement("ser", seriesSource) )
                continue;
            final Element seriesTarget = targetType.addElement("ser");
            seriesTarget.addElement("idx").addAttribute("val", Integer.toString(seriesIndex));
            seriesTarget.addElement("order").addAttribute("val", Integer.toString(seriesIndex));
            writeSeries(seriesSource, seriesTarget, categories, (OfficeEditorCachedChart.Series)series.get(seriesIndex), schemeColors, true);
            ++seriesIndex;
        }
        if ( bar )
        {
            writeValueAxis(OfficeEditorCachedChart.findChild("catAx", plot), targetPlot, "catAx", schemeColors, null, null);
            writeValueAxis(OfficeEditorCachedChart.findChild("valAx", plot), targetPlot, "valAx", schemeColors, minimum, maximum);
        }
        return new ConvertedChart(chartSpace, schemeColors);
    }

    /**
     * Copies `p` children under a new element called `name`, each with its default run properties.
     * Runs and their text are copied only when `runs` is true.
     */
    public static void writeRichText( final org.w3c.dom.Element source, final Element parent, final String name, final boolean runs, final Map schemeColors )
    {
        if ( source == null )
            return;
        final Element text = parent.addElement(name);
        int paragraphCount = 0;
        // At most 1024 paragraphs and 1024 run characters are copied.
        int characterCount = 0;
        for ( final Iterator iterator = OfficeEditorCachedChart.childElements(source).iterator(); iterator.hasNext(); )
        {
            final org.w3c.dom.Element paragraph = (org.w3c.dom.Element)iterator.next();
            if ( !OfficeEditorCachedChart.isDrawingElement("p", paragraph) )
                continue;
            ++paragraphCount;
            // Once a 1025th paragraph is found, an error is reported and copying stops, keeping
            // the paragraphs already written.
            if ( paragraphCount > 1024 )
            {
                ErrorReporter.throwEmptyIllegalArgument();
                return;
            }
            final Element textParagraph = text.addElement("p");
            final org.w3c.dom.Element paragraphProperties = OfficeEditorCachedChart.findDrawingChild("pPr", paragraph);
            if ( paragraphProperties != null )
            {
                final org.w3c.dom.Element defaultRunProperties = OfficeEditorCachedChart.findDrawingChild("defRPr", paragraphProperties);
                writeTextRunProperties(defaultRunProperties, textParagraph.addElement("pPr"), "defRPr", schemeColors);
            }
            if ( !runs )
                continue;
            for ( final Iterator iterator1 = OfficeEditorCachedChart.childElements(paragraph).iterator(); iterator1.hasNext(); )
            {
                final org.w3c.dom.Element run = (org.w3c.dom.Element)iterator1.next();
                if ( !OfficeEditorCachedChart.isDrawingElement("r", run) )
                    continue;
                final String value = OfficeEditorCachedChart.getElementText(OfficeEditorCachedChart.findDrawingChild("t", run));
                // A run without readable text, or one that would go past the shared budget, stops
                // the copy. Example: after 1000 characters, a 30-character run exceeds the 24
                // left.
                if ( value == null || value.length() > 1024 - characterCount )
                {
                    ErrorReporter.throwEmptyIllegalArgument();
                    return;
                }
                // Empty runs are skipped and use none of the character budget.
                if ( value.isEmpty() )
                    continue;
                characterCount += value.length();
                final Element textRun = textParagraph.addElement("r");
                final org.w3c.dom.Element textRunProperties = OfficeEditorCachedChart.findDrawingChild("rPr", run);
                writeTextRunProperties(textRunProperties, textRun, "rPr", schemeColors);
                textRun.addElement("t").addText(value);
            }
        }
    }
}

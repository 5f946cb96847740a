/*
 * Turns DrawingML shape geometry into a JSON description of drawable paths. geometry reads a
 * custom outline from custGeom path commands, and presetGeometry redraws a fixed set of named
 * presets from their size and optional adjustment guides. Both divide the incoming width and
 * height by EMU_PER_POINT and feed points to PathBuilder objects that share one LayoutOptions
 * counter and one four-slot bounds array. The result is an object with kind "path", a paths array
 * of commands/fill/stroke entries, and those bounds. Any rejected input, including an
 * IllegalArgumentException or JSONException raised along the way, yields null rather than a
 * partial result.
 */
package net.telrario.officereader.services.officeedit;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import unnamed.LayoutOptions;
import unnamed.PathBuilder;
import unnamed.RsaSsaProtoSerialization;
import unnamed.TaggedWrapper;

public final class PowerPointEditorGeometry {
    /**
     * Trims whitespace and accepts only an optional sign followed by digits, so " 42 " gives 42
     * while "4.2" or "" is rejected through throwEmptyIllegalArgument. A digit string too long for
     * a long passes the pattern but makes Long.parseLong throw NumberFormatException, which the
     * callers here catch as an IllegalArgumentException.
     */
    public static long parseLongValue(String value) {
        String normalized = value.trim();
        if (!normalized.matches("[+-]?[0-9]+")) {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
            return 0L;
        }
        return Long.parseLong(normalized);
    }

    /**
     * Sizes must be positive, finite and at most 9,525,000,000, which is 1,000,000 after division
     * by EMU_PER_POINT. Any unknown or malformed path or command element makes the whole result
     * null.
     */
    public static JSONObject geometry(Element shapeElement, double widthPoints, double heightPoints) {
        try {
            if (!isPositiveFinite(widthPoints) || !isPositiveFinite(heightPoints)
                || widthPoints > 9_525_000_000d || heightPoints > 9_525_000_000d) {
                return null;
            }
            Element custom = findSingleChild("custGeom", shapeElement);
            // A shape with both custGeom and prstGeom is rejected, and findSingleChild also
            // rejects a second custGeom.
            if (custom == null || findSingleChild("prstGeom", shapeElement) != null) {
                return null;
            }
            // A missing pathLst gives a null pathList, which childElements turns into an empty
            // list and so into a null result.
            Element pathList = findSingleChild("pathLst", custom);
            ArrayList<Element> pathElements = childElements(pathList);
            if (pathElements.isEmpty() || pathElements.size() > 64) {
                return null;
            }
            JSONArray paths = new JSONArray();
            // Shared bounds for all paths, started as an empty box with +∞ in the first two slots
            // and −∞ in the last two; every PathBuilder below is handed this same array.
            double[] geometryBounds = new double[] {
                Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
                Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY
            };
            // One counter for the whole shape, so the 2048-command cap in the loop counts commands
            // across all paths, not per path.
            LayoutOptions count = new LayoutOptions((byte) 7);
            for (Element pathElement : pathElements) {
                if (!isDrawingMlElement("path", pathElement)) {
                    return null;
                }
                // A path's own w and h set its coordinate space; without them the shape size
                // itself is used, which gives a scale of 1/9525. Zero or negative sizes are
                // rejected, and non-integer text fails in parseLongValue.
                double pathWidth = widthPoints;
                if (pathElement.hasAttribute("w")) {
                    pathWidth = parseLongValue(pathElement.getAttribute("w"));
                    if (pathWidth <= 0d) {
                        throw new IllegalArgumentException();
                    }
                }
                double pathHeight = heightPoints;
                if (pathElement.hasAttribute("h")) {
                    pathHeight = parseLongValue(pathElement.getAttribute("h"));
                    if (pathHeight <= 0d) {
                        throw new IllegalArgumentException();
                    }
                }
                // Built per path because the formula table is given that path's width and height.
                TaggedWrapper formulaTable = new TaggedWrapper(custom, pathWidth, pathHeight);
                // Maps path units to output units. For example, a size of 1,905,000 with w="21600"
                // gives 1,905,000 / 21,600 / 9,525 ≈ 0.00926, so x = 21600 lands at 200.
                double scaleX = widthPoints / pathWidth / EMU_PER_POINT;
                double scaleY = heightPoints / pathHeight / EMU_PER_POINT;
                String fill = pathElement.getAttribute("fill");
                // Only an absent fill, "norm" or "none" is accepted; any other fill mode rejects
                // the whole shape.
                if (!fill.isEmpty() && !"norm".equals(fill) && !"none".equals(fill)) {
                    return null;
                }
                boolean fillRequested = !"none".equals(fill);
                boolean strokeRequested = isStroked(pathElement);
                // A path that is neither filled nor stroked is still walked, so its commands are
                // validated and counted, but it is not added to paths.
                PathBuilder builder = new PathBuilder(count, geometryBounds, scaleX, scaleY,
                    fillRequested || strokeRequested);
                for (Element commandElement : childElements(pathElement)) {
                    // Pre-increment counts this command before the check, so the 2049th command in
                    // the shape returns null.
                    if (++count.commandCount > 2048) {
                        return null;
                    }
                    // arcTo takes its radii and angles from attributes, so any child element makes
                    // it malformed. It is handled separately because it has no pt children.
                    if (isDrawingMlElement("arcTo", commandElement)) {
                        if (!childElements(commandElement).isEmpty()) {
                            return null;
                        }
                        builder.arcTo(formulaTable.lookupValue(commandElement.getAttribute("wR")),
                            formulaTable.lookupValue(commandElement.getAttribute("hR")),
                            formulaTable.lookupValue(commandElement.getAttribute("stAng")),
                            formulaTable.lookupValue(commandElement.getAttribute("swAng")));
                        continue;
                    }
                    // Each remaining command maps to a one-letter path code and the exact number
                    // of pt children it must have: one for move and line, two for a quadratic
                    // curve, three for a cubic, and none for close.
                    String command;
                    int points;
                    if (isDrawingMlElement("moveTo", commandElement)) {
                        command = "M";
                        points = 1;
                    } else if (isDrawingMlElement("lnTo", commandElement)) {
                        command = "L";
                        points = 1;
                    } else if (isDrawingMlElement("quadBezTo", commandElement)) {
                        command = "Q";
                        points = 2;
                    } else if (isDrawingMlElement("cubicBezTo", commandElement)) {
                        command = "C";
                        points = 3;
                    } else if (isDrawingMlElement("close", commandElement)) {
                        command = "Z";
                        points = 0;
                    } else {
                        return null;
                    }
                    ArrayList<Element> pointElements = childElements(commandElement);
                    if (pointElements.size() != points) {
                        return null;
                    }
                    // Coordinates are stored flat as x0, y0, x1, y1 and so on, so point i fills
                    // slots 2i and 2i+1; a cubic curve fills six slots.
                    double[] coordinates = new double[points << 1];
                    for (int index = 0; index < pointElements.size(); index++) {
                        Element point = pointElements.get(index);
                        // A pt must be a childless DrawingML element; its x and y are resolved
                        // through the formula table, not parsed directly.
                        if (!isDrawingMlElement("pt", point) || !childElements(point).isEmpty()) {
                            return null;
                        }
                        int offset = index << 1;
                        coordinates[offset] = formulaTable.lookupValue(point.getAttribute("x"));
                        coordinates[offset + 1] = formulaTable.lookupValue(point.getAttribute("y"));
                    }
                    builder.addCommand(command, coordinates);
                }
                // A path that never started or drew no segment makes the whole geometry null, not
                // just that path.
                if (!builder.started || !builder.hasSegment) return null;
                if (fillRequested || strokeRequested) {
                    paths.put(new JSONObject()
                        .put("commands", builder.commands)
                        .put("fill", fillRequested)
                        .put("stroke", strokeRequested));
                }
            }
            // If every path was neither filled nor stroked, nothing is drawable and the result is
            // null.
            if (paths.length() == 0) return null;
            JSONArray bounds = new JSONArray();
            for (double bound : geometryBounds) bounds.put(bound);
            return new JSONObject()
                .put("kind", "path")
                .put("paths", paths)
                .put("bounds", bounds);
        } catch (IllegalArgumentException ignored) {
            return null;
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * NaN and infinities fail Double.isFinite, and zero fails the strict comparison.
     */
    public static boolean isPositiveFinite(double value) {
        return Double.isFinite(value) && value > 0d;
    }

    /**
     * Divisor applied to every incoming width and height; for example, 952,500 becomes 100.
     */
    private static final double EMU_PER_POINT = 9_525d;

    /**
     * Draws a named preset at the given size, with optional adj, adj1 or adj2 guides from an avLst
     * child. Unlisted presets, bad sizes and guides that do not fit the preset give null. Every
     * builder here uses a scale of 1, because the sizes are already divided.
     */
    public static JSONObject presetGeometry(Element shapeElement, String preset, double widthPoints,
        double heightPoints) {
        try {
            double width = widthPoints / EMU_PER_POINT;
            double height = heightPoints / EMU_PER_POINT;
            // bentConnector4 may be flat in one direction, so it fails only when both sides are
            // zero; every other preset needs both sides nonzero. All sizes must lie between 0 and
            // 1,000,000 after division.
            boolean connector = "bentConnector4".equals(preset);
            if (!Double.isFinite(width) || !Double.isFinite(height)
                || width < 0d || height < 0d || width > 1_000_000d || height > 1_000_000d
                || (connector ? width == 0d && height == 0d : width == 0d || height == 0d)) {
                return null;
            }
            // The element may hold nothing but one avLst. Any other child, or an avLst beside
            // other children, rejects the shape.
            Element adjustList = findSingleChild("avLst", shapeElement);
            int expectedChildren = adjustList == null ? 0 : 1;
            if (childElements(shapeElement).size() != expectedChildren) {
                return null;
            }
            // Presets fall into three groups. Arc, pie, bentConnector4, rightArrow and
            // round2SameRect take adj1 and adj2; rtTriangle and the two flowchart presets take no
            // guides; every other preset takes a single adj.
            boolean angular = "arc".equals(preset) || "pie".equals(preset);
            boolean twoAdjustments = angular || connector
                || "rightArrow".equals(preset) || "round2SameRect".equals(preset);
            boolean noAdjustments = "rtTriangle".equals(preset)
                || "flowChartExtract".equals(preset)
                || "flowChartOnlineStorage".equals(preset);
            LinkedHashMap<String, Double> adjustments = new LinkedHashMap<>();
            for (Element adjustment : childElements(adjustList)) {
                String name = adjustment.getAttribute("name");
                String formula = adjustment.getAttribute("fmla").trim();
                boolean allowed = twoAdjustments ? "adj1".equals(name) || "adj2".equals(name)
                    : !noAdjustments && "adj".equals(name);
                // Each guide must be a childless gd with a name its preset allows, not repeat an
                // earlier name, and have a formula of "val", whitespace and an integer, at most 32
                // characters long.
                if (!allowed || adjustments.containsKey(name)
                    || !isDrawingMlElement("gd", adjustment)
                    || !childElements(adjustment).isEmpty()
                    || formula.length() > 32 || !formula.matches("val\\s+[+-]?[0-9]+")) {
                    return null;
                }
                // substring(3) drops "val", and parseLongValue trims the whitespace, so "val
                // 50000" gives 50000.
                long raw = parseLongValue(formula.substring(3));
                if (Math.abs((double) raw) > 1_000_000_000_000d) return null;
                // Angles keep their raw units; other adjustments become fractions.
                double value;
                if (angular) {
                    // Angles must lie in [0, 21,600,000), the full turn used by the radian
                    // conversions below; for other presets 50000 becomes 0.5.
                    if (raw < 0L || raw >= 21_600_000L) return null;
                    value = raw;
                } else {
                    value = raw / 100_000d;
                }
                adjustments.put(name, value);
            }

            double[] bounds = new double[] {
                Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
                Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY
            };
            // Several insets scale with side, the shorter of width and height. For example, a 200
            // by 100 hexagon with adj 0.25 gets an inset of 25.
            double side = Math.min(width, height);
            LayoutOptions count = new LayoutOptions((byte) 7);
            PathBuilder path = new PathBuilder(count, bounds, 1d, 1d, true);
            // Kept so the first path of a two-path preset (arc, can) can still be emitted after
            // path is replaced by a new builder.
            JSONArray firstCommands = path.commands;
            JSONArray paths = new JSONArray();
            switch (preset) {
                case "triangle":
                case "rtTriangle": {
                    // Apex x is adj of the width, clamped to [0, 1]; the default 0.5 centres it,
                    // and rtTriangle fixes it at the left edge.
                    double apexX = "rtTriangle".equals(preset) ? 0d : clampValue(
                        adjustments.getOrDefault("adj", 0.5d), 1d) * width;
                    path.addCommand("M", apexX, 0d);
                    path.addCommand("L", width, height);
                    path.addCommand("L", 0d, height);
                    break;
                }
                case "rightArrow": {
                    // For a 200 by 100 arrow with defaults, the body spans y 25 to 75, and the
                    // head starts at x 150 because headWidth is 0.5 × 100, capped at the width.
                    double bodyTop = (1d - clampValue(adjustments.getOrDefault("adj1", 0.5d),
                        1d)) * height / 2d;
                    double headWidth = clampValue(adjustments.getOrDefault("adj2", 0.5d) * side,
                        width);
                    double headX = width - headWidth;
                    path.addCommand("M", 0d, bodyTop);
                    path.addCommand("L", headX, bodyTop);
                    path.addCommand("L", headX, 0d);
                    path.addCommand("L", width, height / 2d);
                    path.addCommand("L", headX, height);
                    double bodyBottom = height - bodyTop;
                    path.addCommand("L", headX, bodyBottom);
                    path.addCommand("L", 0d, bodyBottom);
                    break;
                }
                case "hexagon": {
                    // Inset is adj × side, capped at half the width so the top edge keeps a
                    // non-negative length; the default is 0.25.
                    double inset = clampValue(adjustments.getOrDefault("adj", 0.25d) * side,
                        width / 2d);
                    path.addCommand("M", inset, 0d);
                    path.addCommand("L", width - inset, 0d);
                    path.addCommand("L", width, height / 2d);
                    path.addCommand("L", width - inset, height);
                    path.addCommand("L", inset, height);
                    path.addCommand("L", 0d, height / 2d);
                    break;
                }
                case "donut": {
                    // The outer ellipse fills the box. The inner one, shrunk by inset on each
                    // axis, is swept with a negative angle so it winds opposite to the outer ring,
                    // and it is skipped once inset reaches either radius.
                    double inset = clampValue(adjustments.getOrDefault("adj", 0.25d),
                        0.5d) * side;
                    double radiusX = width / 2d;
                    double radiusY = height / 2d;
                    path.addCommand("M", width, radiusY);
                    path.addArcCurves(radiusX, radiusY, 0d, 2d * Math.PI);
                    if (radiusX > inset && radiusY > inset) {
                        path.addCommand("Z");
                        path.addCommand("M", width - inset, radiusY);
                        path.addArcCurves(radiusX - inset, radiusY - inset, 0d, -2d * Math.PI);
                    }
                    break;
                }
                case "arc":
                case "pie": {
                    boolean arc = "arc".equals(preset);
                    // Arc runs by default from 16,200,000 to 0, a sweep of (0 − 16,200,000 +
                    // 21,600,000) % 21,600,000 = 5,400,000, a quarter turn; pie runs from 0 to
                    // 16,200,000, three quarters. Equal start and end give a zero sweep and null.
                    double start = adjustments.getOrDefault("adj1", arc ? 16_200_000d : 0d);
                    double end = adjustments.getOrDefault("adj2", arc ? 0d : 16_200_000d);
                    double sweep = (end - start + 21_600_000d) % 21_600_000d;
                    if (sweep == 0d) return null;
                    double startRadians = start / 21_600_000d * Math.PI * 2d;
                    double sweepRadians = sweep / 21_600_000d * Math.PI * 2d;
                    double radiusX = width / 2d;
                    double radiusY = height / 2d;
                    double startX = Math.cos(startRadians) * radiusX + radiusX;
                    double startY = Math.sin(startRadians) * radiusY + radiusY;
                    // Both presets first draw a wedge from the centre. For arc, that wedge becomes
                    // a fill-only path, and a second builder redraws just the curve, left open and
                    // stroked only.
                    path.addCommand("M", radiusX, radiusY);
                    path.addCommand("L", startX, startY);
                    path.addArcCurves(radiusX, radiusY, startRadians, sweepRadians);
                    if (arc) {
                        path.addCommand("Z");
                        paths.put(new JSONObject().put("commands", firstCommands)
                            .put("fill", true).put("stroke", false));
                        path = new PathBuilder(count, bounds, 1d, 1d, true);
                        path.addCommand("M", startX, startY);
                        path.addArcCurves(radiusX, radiusY, startRadians, sweepRadians);
                    }
                    break;
                }
                case "snip1Rect": {
                    double size = clampValue(adjustments.getOrDefault("adj", 0.18d), 1d)
                        * side;
                    path.addCommand("M", 0d, 0d);
                    path.addCommand("L", width - size, 0d);
                    path.addCommand("L", width, size);
                    path.addCommand("L", width, height);
                    path.addCommand("L", 0d, height);
                    break;
                }
                case "round2SameRect": {
                    // Corner radii are capped at half the shorter side; the top pair defaults to
                    // 0.18 and the bottom pair to 0. A zero radius skips its corner curve, so the
                    // edges meet at a square corner.
                    double topRadius = side * clampValue(adjustments.getOrDefault("adj1", 0.18d), .5d);
                    double bottomRadius = clampValue(adjustments.getOrDefault("adj2", 0d), .5d) * side;
                    path.addCommand("M", topRadius, 0d);
                    path.addCommand("L", width - topRadius, 0d);
                    if (topRadius > 0d) {
                        path.addArcCurves(topRadius, topRadius, -Math.PI / 2d, Math.PI / 2d);
                    }
                    path.addCommand("L", width, height - bottomRadius);
                    if (bottomRadius > 0d) {
                        path.addArcCurves(bottomRadius, bottomRadius, 0d, Math.PI / 2d);
                    }
                    path.addCommand("L", bottomRadius, height);
                    if (bottomRadius > 0d) {
                        path.addArcCurves(bottomRadius, bottomRadius, Math.PI / 2d, Math.PI / 2d);
                    }
                    path.addCommand("L", 0d, topRadius);
                    if (topRadius > 0d) {
                        path.addArcCurves(topRadius, topRadius, Math.PI, Math.PI / 2d);
                    }
                    break;
                }
                case "trapezoid": {
                    double inset = clampValue(adjustments.getOrDefault("adj", 0.2), 1d) * side;
                    path.addCommand("M", inset, 0d);
                    path.addCommand("L", width - inset, 0d);
                    path.addCommand("L", width, height);
                    path.addCommand("L", 0d, height);
                    break;
                }
                case "chevron": {
                    // notch is capped at the width and sets both the point's depth and the left
                    // notch at x = notch.
                    double notch = clampValue(adjustments.getOrDefault("adj", .5) * side, width);
                    path.addCommand("M", 0d, 0d);
                    path.addCommand("L", width - notch, 0d);
                    path.addCommand("L", width, height / 2d);
                    path.addCommand("L", width - notch, height);
                    path.addCommand("L", 0d, height);
                    path.addCommand("L", notch, height / 2d);
                    break;
                }
                case "flowChartExtract":
                    path.addCommand("M", width / 2d, 0d);
                    path.addCommand("L", width, height);
                    path.addCommand("L", 0d, height);
                    break;
                case "flowChartOnlineStorage": {
                    // The curved sides use a fixed horizontal radius of 16% of the width and half
                    // the height vertically.
                    double notchX = width * 0.16;
                    path.addCommand("M", width, height);
                    double radiusY = height / 2d;
                    path.addArcCurves(notchX, radiusY, Math.PI / 2d, Math.PI);
                    path.addCommand("L", notchX, 0d);
                    path.addArcCurves(notchX, radiusY, -Math.PI / 2d, -Math.PI);
                    break;
                }
                case "can": {
                    // Vertical radius of the end ellipses: adj × side, capped at half the height,
                    // then halved. When it is zero, the can is drawn as a plain rectangle in a
                    // single path.
                    double ellipseHeight = clampValue(adjustments.getOrDefault("adj", 0.175d) * side,
                        height / 2d) / 2d;
                    if (ellipseHeight == 0d) {
                        path.addCommand("M", 0d, 0d);
                        path.addCommand("L", width, 0d);
                        path.addCommand("L", width, height);
                        path.addCommand("L", 0d, height);
                        break;
                    }
                    double radiusX = width / 2d;
                    path.addCommand("M", 0d, ellipseHeight);
                    // arcTo is given angles in the 21,600,000-per-turn units here, while
                    // addArcCurves is given radians.
                    path.arcTo(radiusX, ellipseHeight, 10_800_000d, -10_800_000d);
                    path.addCommand("L", width, height - ellipseHeight);
                    path.arcTo(radiusX, ellipseHeight, 0d, 10_800_000d);
                    path.addCommand("Z");
                    // The body outline is emitted filled and stroked. The new builder then draws
                    // the full top ellipse, which becomes the last path and is marked highlight.
                    paths.put(new JSONObject().put("commands", firstCommands)
                        .put("fill", true).put("stroke", true));
                    path = new PathBuilder(count, bounds, 1d, 1d, true);
                    path.addCommand("M", width, ellipseHeight);
                    path.arcTo(radiusX, ellipseHeight, 0d, 21_600_000d);
                    break;
                }
                case "bentConnector4":
                    // The connector's guides are used unclamped: adj1 places the vertical leg at
                    // that fraction of the width, and adj2 places the middle run at that fraction
                    // of the height.
                    double corner = adjustments.getOrDefault("adj1", 0.5d) * width;
                    double center = adjustments.getOrDefault("adj2", 0.5d) * height;
                    path.addCommand("M", 0d, 0d);
                    path.addCommand("L", corner, 0d);
                    path.addCommand("L", corner, center);
                    path.addCommand("L", width, center);
                    path.addCommand("L", width, height);
                    break;
                case "moon": {
                    // bend is the horizontal radius of the inner curve. With adj 1 it is zero, and
                    // the outer arc is closed by a straight line back to the start.
                    double bend = (1d - clampValue(adjustments.getOrDefault("adj", 0.5d), 1d)) * width;
                    path.addCommand("M", width, height);
                    double radiusY = height / 2d;
                    path.arcTo(width, radiusY, 5_400_000d, 10_800_000d);
                    if (bend > 0d) path.arcTo(bend, radiusY, 16_200_000d, -10_800_000d);
                    else path.addCommand("L", width, height);
                    break;
                }
                default:
                    return null;
            }
            // Only bentConnector4 and the open arc stay unclosed and unfilled; every other
            // preset's last path gets a closing Z and is filled and stroked.
            boolean strokeOnly = "bentConnector4".equals(preset) || "arc".equals(preset);
            if (!strokeOnly) {
                path.addCommand("Z");
            }
            JSONObject currentPath = new JSONObject().put("commands", path.commands)
                .put("fill", !strokeOnly).put("stroke", true);
            // Only a can that reached its two-path branch has an earlier path, so the rectangle
            // fallback gets no highlight.
            if ("can".equals(preset) && paths.length() == 1) {
                currentPath.put("highlight", true);
            }
            paths.put(currentPath);
            JSONArray shapeBounds = new JSONArray();
            for (double bound : bounds) shapeBounds.put(bound);
            return new JSONObject()
                .put("kind", "path")
                .put("paths", paths)
                .put("bounds", shapeBounds);
        } catch (IllegalArgumentException ignored) {
            return null;
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * An absent stroke attribute means stroked; 1/true and 0/false are the only other accepted
     * spellings, and anything else is rejected.
     */
    public static boolean isStroked(Element pathElement) {
        String value = pathElement.getAttribute("stroke");
        if (value.isEmpty()) {
            return true;
        }
        if ("1".equals(value) || "true".equals(value)) {
            return true;
        }
        if ("0".equals(value) || "false".equals(value)) {
            return false;
        }
        RsaSsaProtoSerialization.throwEmptyIllegalArgument();
        return false;
    }

    /**
     * Caps value at maximum and floors it at 0: clampValue(1.3, 1) is 1 and clampValue(-0.2, 1) is
     * 0. NaN passes through Math.min and Math.max as NaN.
     */
    public static double clampValue(double value, double maximum) {
        return Math.max(0d, Math.min(maximum, value));
    }

    /**
     * Matches by local name and requires one of the two DrawingML namespace URIs; a null element
     * or one without a namespace never matches.
     */
    public static boolean isDrawingMlElement(String localName, Element element) {
        return element != null && localName.equals(element.getLocalName())
            && ("http://schemas.openxmlformats.org/drawingml/2006/main"
            .equals(element.getNamespaceURI())
            || "http://purl.oclc.org/ooxml/drawingml/main"
            .equals(element.getNamespaceURI()));
    }

    /**
     * Returns the one DrawingML child with this local name, or null when there is none, and
     * rejects a second match. Children from other namespaces are skipped.
     */
    public static Element findSingleChild(String localName, Element parent) {
        Element found = null;
        for (Element child : childElements(parent)) {
            if (isDrawingMlElement(localName, child)) {
                if (found != null) {
                    RsaSsaProtoSerialization.throwEmptyIllegalArgument();
                    return null;
                }
                found = child;
            }
        }
        return found;
    }

    /**
     * Collects only element children in document order, skipping text and comments. A null parent
     * gives an empty list, and more than 2048 element children are rejected.
     */
    public static ArrayList<Element> childElements(Element parent) {
        ArrayList<Element> result = new ArrayList<>();
        if (parent == null) {
            return result;
        }
        for (Node child = parent.getFirstChild(); child != null;
            child = child.getNextSibling()) {
            if (child instanceof Element) {
                if (result.size() >= 2048) {
                    RsaSsaProtoSerialization.throwEmptyIllegalArgument();
                    return null;
                }
                result.add((Element) child);
            }
        }
        return result;
    }
}

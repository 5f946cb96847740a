/*
 * Turns a DrawingML gradFill with a circle path and an off-centre fillToRect into a JSON
 * description, and renders that description point by point. parseEllipticGradient checks the
 * element strictly with the DOM helpers below it, reads each stop colour through a ColorReader,
 * builds the JSON, and returns it only if Model.read accepts it. Model.read rebuilds the same
 * values as parallel stop arrays. weightAt maps a point to a position from the inner ellipse (0)
 * to the outer circle (1), and argbAt turns that position into a packed ARGB colour.
 */
package net.telrario.officereader.services.officeedit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.XMLConstants;

import net.telrario.office.util.DocumentReadLimitException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import unnamed.ColorReader;
import unnamed.MiscUtils;
import unnamed.RsaSsaProtoSerialization;
import unnamed.ErrorReporter2;

public final class PowerPointEditorEllipticGradient {

    public static JSONObject parseEllipticGradient(
            final Element fill,
            final double width,
            final double height,
            final ColorReader colorReader
    ) {
        // Width and height must lie in (0, 1 000 000]; anything else, or an element that is not
        // gradFill, gives null at once.
        if (!isDrawingElement("gradFill", fill) || !isValidSize(width) || !isValidSize(height))
            return null;
        try {
            if (!hasOnlyAttributes(fill, "flip", "rotWithShape")) return null;
            final String flip = fill.getAttribute("flip");
            // Only an absent flip or "none" is accepted.
            if (!flip.isEmpty() && !"none".equals(flip)) return null;
            final Element stops = findChild("gsLst", fill);
            final Element path = findChild("path", fill);
            final Element tile = findChild("tileRect", fill);
            // gsLst may carry only namespace declarations, and the path must be the circle kind; a
            // linear or other path form is rejected here.
            if (stops == null || path == null || !hasOnlyAttributes(stops)
                    || !hasOnlyAttributes(path, "path") || !"circle".equals(path.getAttribute("path")))
                return null;
            // Children are compared by identity, so the only extras allowed are one gsLst, one
            // path and one tileRect whose insets are all zero; any other child rejects the fill.
            for (final Element child : childElements(fill)) {
                if (child != stops && child != path && (child != tile || !isZeroInset(tile)))
                    return null;
            }
            final Element center = findChild("fillToRect", path);
            // The path must hold exactly one child, a bare fillToRect. All four of its insets are
            // then required, since getPercent rejects a missing attribute.
            if (center == null || childElements(path).size() != 1
                    || !hasOnlyAttributes(center, "l", "t", "r", "b")
                    || !childElements(center).isEmpty())
                return null;
            final long left = getPercent("l", center);
            final long right = getPercent("r", center);
            final long top = getPercent("t", center);
            final long bottom = getPercent("b", center);
            final long scaleXPercent = left + right;
            final long scaleYPercent = top + bottom;
            // Insets are in thousandths of a percent (100000 = 100 %). Each axis sum must lie
            // strictly between 0 and 100000, and the two sums must differ, so an inner shape with
            // equal scales on both axes never gets past this point.
            if (scaleXPercent <= 0L || scaleXPercent >= 100000L
                    || scaleYPercent <= 0L || scaleYPercent >= 100000L || scaleXPercent == scaleYPercent)
                return null;
            // Example: l=r=25000 and t=10000, b=30000 give scaleX 0.5, scaleY 0.6, focusX 0 and
            // focusY -0.2, all in units of the outer radius.
            final double scaleX = 1d - scaleXPercent / 100000d;
            final double scaleY = 1d - scaleYPercent / 100000d;
            final double focusX = (left - right) / 100000d;
            final double focusY = (top - bottom) / 100000d;
            if (!isValidFocusGeometry(scaleX, scaleY, focusX, focusY)) return null;
            final List<Element> gradientStops = childElements(stops);
            // Between 2 and 64 stops are accepted, the same bounds that Model.read enforces.
            if (gradientStops.size() < 2 || gradientStops.size() > 64) return null;
            final JSONArray jsonStops = new JSONArray();
            // Starting at -1 lets the first stop sit anywhere from 0. Equal positions are allowed,
            // but a position lower than the one before it rejects the whole fill.
            long previous = -1L;
            for (final Element stop : gradientStops) {
                if (!isDrawingElement("gs", stop) || !hasOnlyAttributes(stop, "pos")
                        || !stop.hasAttribute("pos") || !hasSingleColor(stop)) return null;
                final long position = getPercent("pos", stop);
                if (position < previous) return null;
                final JSONObject color = colorReader.read(stop);
                if (color == null || !(color.opt("color") instanceof String)
                        || !(color.opt("opacity") instanceof Number)) return null;
                final String hex = color.getString("color");
                final double opacity = color.getDouble("opacity");
                if (!hex.matches("#[0-9a-fA-F]{6}")
                        || !Double.isFinite(opacity) || opacity < 0 || opacity > 1) return null;
                jsonStops.put(new JSONObject()
                        .put("offset", position / 100000d)
                        .put("color", hex.toUpperCase(Locale.ROOT))
                        .put("opacity", opacity));
                previous = position;
            }
            // The gradient box starts at 0,0 and has the size passed in, so the caller places it.
            final JSONObject result = new JSONObject()
                    .put("kind", "elliptic")
                    .put("x", 0)
                    .put("y", 0)
                    .put("width", width)
                    .put("height", height)
                    .put("scaleX", scaleX)
                    .put("scaleY", scaleY)
                    .put("focusX", focusX)
                    .put("focusY", focusY)
                    .put("rotateWithShape", parseRotateWithShape(fill))
                    .put("stops", jsonStops);
            // Passing the result through Model.read applies the same range, geometry and stop
            // checks used for stored JSON, so only JSON that Model can render is returned.
            return Model.read(result) != null ? result : null;
        } catch (final JSONException | IllegalArgumentException ignored) {
            return null;
        } catch (final Exception e) {
            // I/O failures may arrive undeclared; only read-limit failures are passed on
            if (!(e instanceof IOException)) throw sneakyThrow(e);
            // A read-limit exception found within the IOException is rethrown in place of the
            // IOException. Any other I/O failure just leaves the fill unparsed.
            final DocumentReadLimitException limited = DocumentReadLimitException.find((IOException) e);
            if (limited != null) throw sneakyThrow(limited);
            return null;
        }
    }

    /**
     * Immutable, render-ready form of the JSON. The stop arrays are parallel and of equal length,
     * weights rise from 0 to 1, and the colour channels are fractions from 0 to 1.
     */
    public static final class Model {
        public final double x;
        public final double y;
        public final double width;
        public final double height;
        /**
         * Half the box diagonal, so the unit circle used for the coordinates passes through the
         * box corners. For example, a 60 by 80 box gives 50.
         */
        public final double radius;
        public final double scaleX;
        public final double scaleY;
        public final double focusX;
        public final double focusY;
        /**
         * Centre, in radius units from the box centre, of the per-axis scaling that maps the unit
         * circle onto the focus ellipse: focus / (1 - scale). For focusY -0.2 and scaleY 0.6 it is
         * -0.5. weightAt measures its rays from this point.
         */
        public final double originFactorX;
        public final double originFactorY;
        public final boolean rotateWithShape;
        public final double[] stopWeights;
        public final double[] stopOpacities;
        public final double[] stopReds;
        public final double[] stopGreens;
        public final double[] stopBlues;

        public Model(
                final double x,
                final double y,
                final double width,
                final double height,
                final double scaleX,
                final double scaleY,
                final double focusX,
                final double focusY,
                final boolean rotateWithShape,
                final double[] stopWeights,
                final double[] stopOpacities,
                final double[] stopReds,
                final double[] stopGreens,
                final double[] stopBlues
        ) {
            // The constructor checks nothing and keeps the arrays it is given. read is the
            // validating entry point.
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            radius = Math.hypot(width, height) / 2;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.focusX = focusX;
            this.focusY = focusY;
            originFactorX = focusX / (1 - scaleX);
            originFactorY = focusY / (1 - scaleY);
            this.rotateWithShape = rotateWithShape;
            this.stopWeights = stopWeights;
            this.stopOpacities = stopOpacities;
            this.stopReds = stopReds;
            this.stopGreens = stopGreens;
            this.stopBlues = stopBlues;
        }

        public static Model read(final JSONObject value) {
            try {
                if (value == null || !"elliptic".equals(value.optString("kind"))
                        || !(value.opt("rotateWithShape") instanceof Boolean)) return null;
                final double x = getFiniteDouble("x", value);
                final double y = getFiniteDouble("y", value);
                final double width = getFiniteDouble("width", value);
                final double height = getFiniteDouble("height", value);
                final double scaleX = getFiniteDouble("scaleX", value);
                final double scaleY = getFiniteDouble("scaleY", value);
                final double radius = Math.hypot(width, height) / 2;
                // The focus keys must both be present or both be absent; when absent, the focus is
                // the centre.
                if (value.has("focusX") != value.has("focusY")) return null;
                final double focusX = value.has("focusX") ? getFiniteDouble("focusX", value) : 0d;
                final double focusY = value.has("focusY") ? getFiniteDouble("focusY", value) : 0d;
                // Bounds on position, size and half-diagonal, plus the focus geometry check, guard
                // the later divisions by radius and by (1 - scale).
                if (Math.abs(x) > 2_000_000 || Math.abs(y) > 2_000_000
                        || !isValidSize(width) || !isValidSize(height) || radius < 0.000001
                        || radius > 1_000_000 || !isValidFocusGeometry(scaleX, scaleY, focusX, focusY))
                    return null;
                final JSONArray stops = value.getJSONArray("stops");
                final int count = stops.length();
                if (count < 2 || count > 64) return null;
                final double[] weights = new double[count];
                final double[] opacities = new double[count];
                final double[] reds = new double[count];
                final double[] greens = new double[count];
                final double[] blues = new double[count];
                double previous = -1;
                for (int index = 0; index < count; index++) {
                    final JSONObject stop = stops.getJSONObject(index);
                    final double offset = getFiniteDouble("offset", stop);
                    final double opacity = getFiniteDouble("opacity", stop);
                    final Object color = stop.opt("color");
                    // The colour must be a string, so JSON that stores a colour as a number is
                    // rejected. The offset and opacity must both lie in [0, 1], and offsets must
                    // not decrease.
                    if (!(color instanceof String) || !((String) color).matches("#[0-9a-fA-F]{6}")
                            || offset < 0 || offset > 1 || offset < previous || opacity < 0 || opacity > 1)
                        return null;
                    // The pattern guarantees six hex digits, so the value fits an int. For
                    // example, #FF8000 gives red 1.0, green 128/255 and blue 0.
                    final int rgb = Integer.parseInt(((String) color).substring(1), 16);
                    weights[index] = offset;
                    opacities[index] = opacity;
                    reds[index] = ((rgb >> 16) & 0xFF) / 255d;
                    greens[index] = ((rgb >> 8) & 0xFF) / 255d;
                    blues[index] = (rgb & 0xFF) / 255d;
                    previous = offset;
                }
                return new Model(x, y, width, height, scaleX, scaleY, focusX, focusY,
                        value.getBoolean("rotateWithShape"), weights, opacities, reds, greens, blues);
            } catch (final JSONException | IllegalArgumentException ignored) {
                return null;
            }
        }

        // Offset from the center, measured in units of the radius
        public final double radialCoordinate(final double coordinate, final double center) {
            // Example: with radius 50, coordinate 80 and center 30 give 1.0, the outer circle. A
            // non-finite result is reported and replaced by 0, which treats the point as lying on
            // the centre.
            final double result = (coordinate - center) / radius;
            if (!Double.isFinite(coordinate) || !Double.isFinite(result)) {
                ErrorReporter2.reportWarning("Office gradient coordinate unavailable");
                return 0d;
            }
            return result;
        }

        // Positive root of a*t^2 + b*t + c in the numerically stable form
        public static double solveQuadratic(final double a, final double b, final double c) {
            final double q = -0.5d * (b + Math.copySign(Math.sqrt(b * b - 4 * a * c), b));
            // Dividing c by q when q is not positive avoids subtracting nearly equal numbers. With
            // a > 0 and c < 0, the roots have opposite signs, so this picks the positive one.
            // Example: a=1, b=0, c=-0.25 gives q=-0.5, so the root is -0.25/-0.5 = 0.5.
            final double value = q > 0 ? q / a : c / q;
            if (value <= 0 || !Double.isFinite(value)) {
                ErrorReporter2.reportWarning("Office gradient coordinate unavailable");
                return 0d;
            }
            return value;
        }

        public double scaleX() {
            return scaleX;
        }

        public double scaleY() {
            return scaleY;
        }

        public double weightAt(final double x, final double y) {
            final double relX = radialCoordinate(x, centerX());
            final double relY = radialCoordinate(y, centerY());
            // Distance from the centre in radius units. At or beyond the circle, the weight is the
            // last stop's 1.
            final double edge = Math.hypot(relX, relY);
            if (edge >= 1) return 1;
            final double scaledX = (relX - focusX) / scaleX;
            final double scaledY = (relY - focusY) / scaleY;
            final double ellipse = scaledX * scaledX + scaledY * scaledY;
            // Points on or inside the focus ellipse take weight 0, the first stop.
            if (ellipse <= 1) return 0;
            // With a centred focus, the ray from the centre meets the ellipse at
            // edge/sqrt(ellipse). Example: scales 0.5 and 0.6, point (0.75, 0): ellipse = 2.25,
            // ellipseRadius = 0.5, weight = (0.75 - 0.5)/(1 - 0.5) = 0.5.
            if (focusX == 0d && focusY == 0d) {
                final double ellipseRadius = edge / Math.sqrt(ellipse);
                final double weight = (edge - ellipseRadius) / (1 - ellipseRadius);
                if (!Double.isFinite(weight)) {
                    ErrorReporter2.reportWarning("Office gradient coordinate unavailable");
                    return 0d;
                }
                return Math.max(0, Math.min(1, weight));
            }
            // Off-centre, the ray runs from the origin point. outerParameter is where that ray
            // meets the unit circle, and innerParameter is where it meets the focus ellipse,
            // rewritten as |origin + t·unit/scale|² = 1. The weight is how far along that span the
            // point lies.
            final double relatedToOriginX = relX - originFactorX;
            final double relatedToOriginY = relY - originFactorY;
            final double relatedRadius = Math.hypot(relatedToOriginX, relatedToOriginY);
            if (relatedRadius <= 0 || !Double.isFinite(relatedRadius)) {
                ErrorReporter2.reportWarning("Office gradient coordinate unavailable");
                return 0d;
            }
            final double unitX = relatedToOriginX / relatedRadius;
            final double unitY = relatedToOriginY / relatedRadius;
            // isValidFocusGeometry keeps the origin inside the unit circle, so this constant is
            // negative. Each quadratic then has exactly one positive root for solveQuadratic to
            // return.
            final double constant = originFactorX * originFactorX + originFactorY * originFactorY - 1;
            final double outerParameter = solveQuadratic(1,
                    2 * (unitX * originFactorX + unitY * originFactorY), constant);
            final double actualUnitX = unitX / scaleX;
            final double actualUnitY = unitY / scaleY;
            final double innerParameter = solveQuadratic(
                    actualUnitX * actualUnitX + actualUnitY * actualUnitY,
                    2 * (actualUnitX * originFactorX + actualUnitY * originFactorY), constant);
            final double denominator = outerParameter - innerParameter;
            final double weight = (relatedRadius - innerParameter) / denominator;
            if (denominator <= 0 || !Double.isFinite(weight)) {
                ErrorReporter2.reportWarning("Office gradient coordinate unavailable");
                return 0d;
            }
            return Math.max(0, Math.min(1, weight));
        }

        public int argbAt(final double x, final double y) {
            final double relX = radialCoordinate(x, centerX());
            final double relY = radialCoordinate(y, centerY());
            final double dx = (relX - focusX) / scaleX;
            final double dy = (relY - focusY) / scaleY;
            // This is the same inside-ellipse test as in weightAt, answered directly with the
            // first stop's colour.
            if (dx * dx + dy * dy < 1) return stopColor(0);
            final double weight = weightAt(x, y);
            int low = 0;
            int high = stopWeights.length;
            while (low < high) {
                final int midpoint = (low + high) >>> 1;
                if (stopWeights[midpoint] <= weight) low = midpoint + 1;
                else high = midpoint;
            }
            // Weights below every stop take the first colour, and weights at or past the last stop
            // take the last colour. Example: stops 0, 0.5, 1 and weight 0.75 give low 2, leftIndex
            // 1 and progress 0.5.
            if (low == 0) return stopColor(0);
            if (low == stopWeights.length) return stopColor(stopWeights.length - 1);
            final int leftIndex = low - 1;
            final double range = stopWeights[low] - stopWeights[leftIndex];
            final double progress = (weight - stopWeights[leftIndex]) / range;
            final double leftOpacity = stopOpacities[leftIndex];
            final double rightOpacity = stopOpacities[low];
            final double opacity = MiscUtils.interpolate(rightOpacity, leftOpacity, progress, leftOpacity);
            // A fully transparent result is returned as 0. This also avoids dividing by a zero
            // opacity below.
            if (opacity == 0) return 0;
            // Each channel mixes the two stop colours, weighted by position and by each stop's
            // opacity, then divides by the blended opacity, so a nearly transparent stop adds
            // little hue.
            final double leftWeight = leftOpacity * (1 - progress);
            final double rightWeight = rightOpacity * progress;
            int color = toChannel(opacity) << 24
                    | toChannel((stopReds[leftIndex] * leftWeight + stopReds[low] * rightWeight) / opacity) << 16
                    | toChannel((stopGreens[leftIndex] * leftWeight + stopGreens[low] * rightWeight) / opacity) << 8
                    | toChannel((stopBlues[leftIndex] * leftWeight + stopBlues[low] * rightWeight) / opacity);
            return color;
        }

        public final int stopColor(final int index) {
            return toChannel(stopOpacities[index]) << 24
                    | toChannel(stopReds[index]) << 16
                    | toChannel(stopGreens[index]) << 8
                    | toChannel(stopBlues[index]);
        }

        public static int toChannel(final double value) {
            // Clamps to [0, 1] and rounds to 0–255. For example, 0.5 becomes 128.
            return (int) Math.round(Math.max(0, Math.min(1, value)) * 255);
        }

        public double x() {
            return x;
        }

        public double y() {
            return y;
        }

        public double width() {
            return width;
        }

        public double height() {
            return height;
        }

        public double radius() {
            return radius;
        }

        public double centerX() {
            return x + width / 2;
        }

        public double centerY() {
            return y + height / 2;
        }

        public double focusX() {
            return focusX;
        }

        public double focusY() {
            return focusY;
        }

        /**
         * Absolute position of the origin point used by weightAt: the box centre plus originFactor
         * scaled by the radius.
         */
        public double originX() {
            return centerX() + originFactorX * radius;
        }

        public double originY() {
            return centerY() + originFactorY * radius;
        }

        public boolean rotateWithShape() {
            return rotateWithShape;
        }

        /**
         * Writes the same keys that read expects. Colours pass through toChannel, so each channel
         * is rounded to 8 bits in the output.
         */
        public JSONObject toJson() {
            final JSONArray stops = new JSONArray();
            try {
                for (int index = 0; index < stopWeights.length; index++) {
                    stops.put(new JSONObject()
                            .put("offset", stopWeights[index])
                            .put("color", String.format(Locale.ROOT, "#%02X%02X%02X",
                                    toChannel(stopReds[index]), toChannel(stopGreens[index]),
                                    toChannel(stopBlues[index])))
                            .put("opacity", stopOpacities[index]));
                }
                return new JSONObject()
                        .put("kind", "elliptic")
                        .put("x", x)
                        .put("y", y)
                        .put("width", width)
                        .put("height", height)
                        .put("scaleX", scaleX)
                        .put("scaleY", scaleY)
                        .put("focusX", focusX)
                        .put("focusY", focusY)
                        .put("rotateWithShape", rotateWithShape)
                        .put("stops", stops);
            } catch (final JSONException ignored) {
                ErrorReporter2.reportError("Office gradient preview unavailable");
                return null;
            }
        }
    }

    /**
     * Namespace declarations are always allowed. Any other namespaced attribute, or any plain
     * attribute not listed, fails the check. With no names given, only namespace declarations may
     * appear.
     */
    public static boolean hasOnlyAttributes(final Element element, final String... names) {
        final Set<String> allowed = new HashSet<>(Arrays.asList(names));
        final NamedNodeMap attributes = element.getAttributes();
        for (int index = 0; index < attributes.getLength(); index++) {
            final Node attribute = attributes.item(index);
            if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI())
                    && ((attribute.getNamespaceURI() != null && !attribute.getNamespaceURI().isEmpty())
                    || !allowed.contains(attribute.getNodeName()))) return false;
        }
        return true;
    }

    public static ArrayList<Element> childElements(final Element parent) {
        final ArrayList<Element> result = new ArrayList<>();
        // A null parent gives an empty list, so findChild and the emptiness checks need no null
        // test.
        if (parent == null) return result;
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                // More than 64 child elements is rejected
                if (result.size() >= 65) {
                    RsaSsaProtoSerialization.throwEmptyIllegalArgument();
                    return null;
                }
                result.add((Element) node);
            }
        }
        return result;
    }

    /**
     * Returns the single matching DrawingML child, or null if there is none. Children with other
     * names are skipped, and a second match goes through throwEmptyIllegalArgument.
     */
    public static Element findChild(final String name, final Element parent) {
        Element found = null;
        for (final Element child : childElements(parent)) {
            if (!isDrawingElement(name, child)) continue;
            if (found != null) {
                RsaSsaProtoSerialization.throwEmptyIllegalArgument();
                return null;
            }
            found = child;
        }
        return found;
    }

    public static boolean isDrawingElement(final String name, final Element element) {
        // Both the transitional and the strict DrawingML namespace URIs are accepted, and the
        // local name must match exactly.
        return element != null && name.equals(element.getLocalName()) && (
                "http://schemas.openxmlformats.org/drawingml/2006/main".equals(element.getNamespaceURI())
                        || "http://purl.oclc.org/ooxml/drawingml/main".equals(element.getNamespaceURI()));
    }

    public static double getFiniteDouble(final String name, final JSONObject value) throws JSONException {
        // JSONObject.get throws JSONException for a missing key. A value that is not a Number,
        // such as the string "1", is rejected, as are NaN and infinity.
        final Object raw = value.get(name);
        if (!(raw instanceof Number)) {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
            return 0d;
        }
        final double result = ((Number) raw).doubleValue();
        if (!Double.isFinite(result)) {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
            return 0d;
        }
        return result;
    }

    public static boolean isValidSize(final double value) {
        return Double.isFinite(value) && value > 0 && value <= 1_000_000;
    }

    public static long getPercent(final String name, final Element element) {
        // The pattern allows an optional sign, which Long.parseLong accepts. A digit string too
        // long for a long makes parseLong throw NumberFormatException.
        if (!element.hasAttribute(name) || !element.getAttribute(name).matches("[+-]?[0-9]+")) {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
            return 0L;
        }
        final long result = Long.parseLong(element.getAttribute(name));
        // Only 0 to 100000 (0 % to 100 %) passes, so negative insets and positions are rejected.
        if (result < 0 || result > 100000) {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
            return 0L;
        }
        return result;
    }

    public static boolean isZeroInset(final Element element) {
        if (element == null || !hasOnlyAttributes(element, "l", "t", "r", "b")
                || !childElements(element).isEmpty()) return false;
        for (final String name : new String[]{"l", "t", "r", "b"}) {
            // A missing inset counts as zero; any non-zero inset makes the tileRect unacceptable.
            if (element.hasAttribute(name) && getPercent(name, element) != 0) return false;
        }
        return true;
    }

    public static boolean parseRotateWithShape(final Element fill) {
        // When the attribute is absent, the default is true. "0" and "false" give false; any other
        // value goes through throwEmptyIllegalArgument first.
        if (!fill.hasAttribute("rotWithShape")) return true;
        final String value = fill.getAttribute("rotWithShape");
        if ("1".equals(value) || "true".equals(value)) return true;
        if (!"0".equals(value) && !"false".equals(value))
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
        return false;
    }

    /**
     * A stop must hold exactly one child, of one of the six DrawingML colour kinds; modifiers come
     * inside that child.
     */
    public static boolean hasSingleColor(final Element stop) {
        final List<Element> children = childElements(stop);
        return children.size() == 1 && (
                isDrawingElement("srgbClr", children.get(0))
                        || isDrawingElement("schemeClr", children.get(0))
                        || isDrawingElement("sysClr", children.get(0))
                        || isDrawingElement("scrgbClr", children.get(0))
                        || isDrawingElement("hslClr", children.get(0))
                        || isDrawingElement("prstClr", children.get(0)));
    }

    // The focus ellipse and its projected origin must stay inside the unit circle
    public static boolean isValidFocusGeometry(
            final double scaleX,
            final double scaleY,
            final double focusX,
            final double focusY
    ) {
        // Each scale must lie in [0.00001, 0.99999], which keeps the division by (1 - scale) below
        // finite and non-zero.
        if (!Double.isFinite(scaleX) || !Double.isFinite(scaleY) || !Double.isFinite(focusX)
                || !Double.isFinite(focusY) || scaleX < 0.00001 || scaleX > 0.99999
                || scaleY < 0.00001 || scaleY > 0.99999) return false;
        final double focusRadius = Math.hypot(focusX, focusY);
        // The larger scale plus the focus distance bounds how far the ellipse reaches from the
        // centre. Keeping that sum under 1 keeps the ellipse inside the circle on every axis.
        if (Math.max(scaleX, scaleY) + focusRadius >= 0.99999999) return false;
        final double relatedOriginX = focusX / (1d - scaleX);
        final double relatedOriginY = focusY / (1d - scaleY);
        return Double.isFinite(relatedOriginX) && Double.isFinite(relatedOriginY)
                && Math.hypot(relatedOriginX, relatedOriginY) < 0.99999999;
    }

    /**
     * The unchecked cast lets a checked exception such as IOException leave a method that declares
     * none. The RuntimeException return type lets callers write throw sneakyThrow(e); it never
     * actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Each gradient or effect element passes through a chain of small checks before any JSON is built.
 * parseGradientFill routes a gradFill to the path (radial) or linear parser. Each parser limits
 * attributes with hasOnlyAttributes, fetches children through findChildElement, and reads numbers
 * with getLongAttribute and getBooleanAttribute. Colors come from the caller's ColorResolver and
 * are filtered by sanitizeColor. Any input outside the accepted shapes yields null, and JSON or
 * IllegalArgumentException failures are swallowed. A DocumentReadLimitException found inside an
 * IOException is rethrown to the caller.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import net.telrario.office.util.DocumentReadLimitException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/// Validating parser that turns DrawingML gradient fills and shadow effects into JSON
/// descriptions, rejecting anything outside the supported subset.
public abstract class DrawingXmlUtils {
    public static final DrawingHelper sharedHelper = new DrawingHelper();
    /**
     * isDrawingMlElement accepts an element in either of these two DrawingML namespace URIs, so
     * both spellings of the schema parse alike.
     */
    private static final String DML_NAMESPACE = "http://schemas.openxmlformats.org/drawingml/2006/main";
    private static final String DML_NAMESPACE_TRANSITIONAL = "http://purl.oclc.org/ooxml/drawingml/main";

    /**
     * Returns the one DrawingML child with the given local name, or null when there is none. A
     * second match is passed to RsaSsaProtoSerialization.throwEmptyIllegalArgument, with null as
     * the result should that return. This differs from findUniqueChild, which quietly answers null
     * for duplicates.
     */
    public static Element findChildElement(String name, Element parent) {
        Element result = null;
        for (Element child : getChildElements(parent))
            if (isDrawingMlElement(name, child)) {
                // A duplicate child is reported as an error.
                if (result != null) {
                    RsaSsaProtoSerialization.throwEmptyIllegalArgument();
                    return null;
                }

                result = child;
            }

        return result;
    }

    /**
     * An attribute whose namespace URI is exactly the empty string is accepted, and any with a
     * non-empty namespace is rejected. Otherwise (a null namespace, as for unprefixed attributes)
     * its name must be in allowedNames. Called with no names, as for the stop list, it refuses
     * every unprefixed attribute.
     */
    public static boolean hasOnlyAttributes(Element element, String... allowedNames) {
        HashSet<String> allowed = new HashSet<>(Arrays.asList(allowedNames));
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            if (!"".equals(attribute.getNamespaceURI())
                    && ((attribute.getNamespaceURI() != null && !attribute.getNamespaceURI().isEmpty())
                    || !allowed.contains(attribute.getNodeName())))
                return false;
        }

        return true;
    }

    /**
     * An absent attribute gives defaultValue, "1" or "true" give true, and "0" or "false" give
     * false. Any other text, such as "TRUE" or "yes", goes to throwEmptyIllegalArgument, with
     * false as the fallback if that returns.
     */
    public static boolean getBooleanAttribute(Element element, String name, boolean defaultValue) {
        if (!element.hasAttribute(name))
            return defaultValue;

        String value = element.getAttribute(name);
        if ("1".equals(value) || "true".equals(value))
            return true;
        if ("0".equals(value) || "false".equals(value))
            return false;

        RsaSsaProtoSerialization.throwEmptyIllegalArgument();
        return false;
    }

    /**
     * Requires exactly one element child (getChildElements skips text and comment nodes) and then
     * tests that child with isDrawingMlElement. A stop or effect with zero or two color children
     * is therefore rejected.
     */
    public static boolean hasSingleChildElement(Element element) {
        ArrayList<Element> children = getChildElements(element);
        if (children.size() != 1)
            return false;

        Element child = children.get(0);
        return isDrawingMlElement("", child) || isDrawingMlElement("", child)
                || isDrawingMlElement("", child) || isDrawingMlElement("", child)
                || isDrawingMlElement("", child) || isDrawingMlElement("", child);
    }

    /**
     * Collects only Element children, in document order. A null parent gives an empty list, so a
     * lookup on a child that was not found simply matches nothing.
     */
    public static ArrayList<Element> getChildElements(Element parent) {
        ArrayList<Element> children = new ArrayList<>();
        if (parent != null)
            for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
                if (child instanceof Element childElement)
                    children.add(childElement);

        return children;
    }

    /**
     * Matching is by local name, so the DOM must have been built namespace-aware. A null element
     * is never a match.
     */
    public static boolean isDrawingMlElement(String localName, Element element) {
        return element != null && localName.equals(element.getLocalName())
                && (DML_NAMESPACE.equals(element.getNamespaceURI()) || DML_NAMESPACE_TRANSITIONAL.equals(element.getNamespaceURI()));
    }

    /**
     * Uses the same search as findChildElement, but a duplicate just makes the result null instead
     * of being reported.
     */
    public static Element findUniqueChild(String localName, Element parent) {
        Element unique = null;
        for (Element child : getChildElements(parent))
            if (isDrawingMlElement(localName, child)) {
                if (unique != null)
                    return null;

                unique = child;
            }

        return unique;
    }

    /**
     * Accepts only an optional sign followed by decimal digits, so "1.5" or " 7" go to
     * throwEmptyIllegalArgument. Digit strings past the long range, such as 9999999999999999999,
     * make Long.parseLong throw NumberFormatException. That is an IllegalArgumentException, which
     * the parsers catch and turn into null.
     */
    public static long getLongAttribute(Element element, String name, long defaultValue) {
        if (!element.hasAttribute(name))
            return defaultValue;

        String value = element.getAttribute(name);
        if (value.matches("[+-]?[0-9]+"))
            return Long.parseLong(value);

        RsaSsaProtoSerialization.throwEmptyIllegalArgument();
        return 0;
    }

    /**
     * Keeps a resolved paint only if it has a string color that passes the pattern check and a
     * numeric opacity that is finite and within 0..1. The result is a new object with the color
     * upper-cased under Locale.ROOT. Anything else returns null, which every caller treats as
     * rejection.
     */
    public static JSONObject sanitizeColor(JSONObject paintValue) throws JSONException {
        if (paintValue != null && paintValue.opt("color") instanceof String && paintValue.opt("opacity") instanceof Number) {
            String color = paintValue.getString("color");
            double opacity = paintValue.getDouble("opacity");
            if (color.matches("") && Double.isFinite(opacity) && opacity >= 0 && opacity <= 1)
                return new JSONObject().put("color", color.toUpperCase(Locale.ROOT)).put("opacity", opacity);
        }

        return null;
    }

    /**
     * Builds a radial gradient for a gradFill whose path is circle or rect. The children may only
     * be the stop list, the path and an all-zero tileRect. The fillToRect insets place the focus,
     * and the stop positions are squeezed into the band between the focus and the outer edge.
     */
    public static JSONObject parsePathGradient(Element fill, double width, double height, ColorResolver colorResolver)
            throws DocumentReadLimitException {
        if (!isDrawingMlElement("gradFill", fill) || !isValidPositiveLimit(width) || !isValidPositiveLimit(height))
            return null;

        try {
            if (!hasOnlyAttributes(fill, "flip", "rotWithShape"))
                return null;

            String flip = fill.getAttribute("flip");
            if (!flip.isEmpty() && !"none".equals(flip))
                return null;

            boolean rotateWithShape = getBooleanAttribute(fill, "rotWithShape", true);
            Element gsList = findChildElement("", fill);
            Element path = findChildElement("path", fill);
            Element tileRect = findChildElement("tileRect", fill);
            boolean rectPath = path != null && "rect".equals(path.getAttribute("path"));
            if (gsList == null || path == null || !hasOnlyAttributes(gsList)
                    || !hasOnlyAttributes(path, "path") || !(rectPath || "circle".equals(path.getAttribute("path"))))
                return null;

            for (Element child : getChildElements(fill))
                if (child != gsList && child != path
                        && (child != tileRect || !isZeroInset(child)))
                    return null;

            Element fillToRect = findChildElement("fillToRect", path);
            if (fillToRect == null || getChildElements(path).size() != 1
                    || !hasOnlyAttributes(fillToRect, "", "", "", "") || !getChildElements(fillToRect).isEmpty())
                return null;

            String[] fillToAttributes = new String[]{"", "", "", ""};
            long[] fillInsets = new long[4];
            for (int i = 0; i < fillToAttributes.length; i++) {
                if (!fillToRect.hasAttribute(fillToAttributes[i]))
                    return null;

                fillInsets[i] = getLongAttribute(fillToRect, fillToAttributes[i], -1);
                // Each inset is in thousandths of a percent (0..100000). A rect path only accepts
                // 50000 on every side, which keeps its focus at the center.
                if (fillInsets[i] < 0 || fillInsets[i] > 100000 || rectPath && fillInsets[i] != 50000)
                    return null;
            }

            // Subtracting the negation adds the opposite insets: left 10000 and right 30000 give
            // insetX = 40000. Both sums must be equal and positive.
            long insetX = fillInsets[0] - -fillInsets[2];
            long insetY = fillInsets[1] - -fillInsets[3];
            if (insetX <= 0 || insetX > 100000 || insetX != insetY)
                return null;

            // An insetX of 40000 gives a focusPosition of 0.6, while a rect path always sums to
            // 100000 and so gives 0.
            double focusPosition = 1 - insetX / 100000.0;

            // A circle reaches the corners: for a 300 by 400 shape the radius is half of the 500
            // diagonal, 250, on both axes. A rect path uses 0.71 of each side instead.
            double radiusX = Math.hypot(width, height) / 2;
            double radiusY = radiusX;
            if (rectPath) {
                radiusX = width * 0.71;
                radiusY = height * 0.71;
            }

            double centerX = width / 2;
            double centerY = height / 2;
            // The left inset's share of the inset sum is mapped onto the diameter. For the 300 by
            // 400 circle with left 10000 and right 30000, focusX = 500 * 10000 / 40000 + (150 -
            // 250) = 25. Equal insets always land on the center.
            double focusX = radiusX * 2 * fillInsets[0] / (double) insetX + (centerX - radiusX);
            double focusY = 2 * radiusY * fillInsets[1] / (double)
                    (fillInsets[1] - -fillInsets[3]) + (centerY - radiusY);
            // ndx and ndy place the focus relative to the ellipse, and the focus must lie strictly
            // inside it. Here ndx = -0.5 and ndy = 0 give 0.25, which passes. Radii and focus
            // magnitudes are also capped.
            double ndx = (focusX - centerX) / radiusX;
            double ndy = (focusY - centerY) / radiusY;
            if (!Double.isFinite(radiusX) || !Double.isFinite(radiusY)
                    || radiusX <= 0 || radiusY <= 0
                    || radiusX > 1000000 || radiusY > 1000000
                    || !Double.isFinite(focusX) || !Double.isFinite(focusY)
                    || Math.abs(focusX) > 2000000 || Math.abs(focusY) > 2000000
                    || ndx * ndx + ndy * ndy >= 0.999999999999000)
                return null;

            ArrayList<Element> gradientStops = getChildElements(gsList);
            if (gradientStops.size() < 2 || gradientStops.size() > 64)
                return null;

            JSONArray stops = new JSONArray();
            // Each stop may carry only pos, within 0..100000 and never decreasing. Equal
            // neighbours pass, but 60000 followed by 40000 does not, and 2 to 64 stops are
            // allowed.
            long previousPosition = -1;
            for (Element stop : gradientStops) {
                if (!isDrawingMlElement("", stop)
                        || !hasOnlyAttributes(stop, "pos")
                        || !stop.hasAttribute("pos"))
                    return null;

                long position = getLongAttribute(stop, "pos", -1);
                if (position < previousPosition || position < 0 || position > 100000
                        || !hasSingleChildElement(stop))
                    return null;

                previousPosition = position;

                JSONObject color = sanitizeColor(colorResolver.resolve(stop));
                if (color == null)
                    return null;

                // Offsets are remapped into [focusPosition, 1]: with a focusPosition of 0.6, pos
                // 50000 becomes 0.4 * 0.5 + 0.6 = 0.8.
                stops.put(new JSONObject().put("offset",
                                (1 - focusPosition) * position / 100000.0 + focusPosition)
                        .put("color", color.getString("color")).put("opacity", color.getDouble("opacity")));
            }

            return new JSONObject().put("kind", "radial").put("", centerX).put("", centerY)
                    .put("", radiusX).put("", radiusY).put("", focusX).put("", focusY)
                    .put("stops", stops).put("rotateWithShape", rotateWithShape);
        } catch (IOException e) {
            // A read-limit failure wrapped in the IOException is surfaced to the caller. Any other
            // IOException falls through to the null result.
            var thrown = DocumentReadLimitException.find(e);
            if (thrown != null)
                throw thrown;
        } catch (JSONException | IllegalArgumentException e) {
        }

        return null;
    }

    /**
     * The attributes must come from the listed set, and there must be exactly one color child.
     * Four attributes must keep their defaults (100000 twice, 0 twice), otherwise the shadow is
     * refused.
     */
    public static JSONObject parseShadow(Element shadow, ColorResolver colorResolver) throws DocumentReadLimitException {
        if (shadow == null)
            return null;

        try {
            if (!hasOnlyAttributes(shadow, "", "dist", "dir", "", "", "", "", "algn", "rotWithShape")
                    || !hasSingleChildElement(shadow)
                    || getLongAttribute(shadow, "", 100000) != 100000
                    || getLongAttribute(shadow, "", 100000) != 100000
                    || getLongAttribute(shadow, "", 0) != 0
                    || getLongAttribute(shadow, "", 0) != 0)
                return null;

            String alignment = shadow.getAttribute("algn");
            // A present alignment must be one of the listed values. It is checked but not copied
            // into the JSON.
            if (!alignment.isEmpty() && !Arrays.asList(
                    new String[]{"", "", "", "", "", "", "", "", ""})
                    .contains(alignment))
                return null;

            // Lengths are EMUs at 9525 per pixel, so 95250 EMU is 10 px. The blur may be 0..64 px
            // and the distance 0..256 px. The direction is in 60000ths of a degree, below a full
            // turn of 21600000.
            double radius = getLongAttribute(shadow, "", 0) / 9525.0;
            double distance = getLongAttribute(shadow, "dist", 0) / 9525.0;
            long direction = getLongAttribute(shadow, "dir", 0);
            if (radius < 0 || radius > 64 || distance < 0 || distance > 256
                    || direction < 0 || direction >= 21600000)
                return null;

            JSONObject color = sanitizeColor(colorResolver.resolve(shadow));
            if (color == null)
                return null;

            // A direction of 5400000 is 90 degrees, so a 10 px distance becomes an offset of about
            // (0, 10).
            double angle = Math.toRadians(direction / 60000.0);
            return new JSONObject().put("", distance * Math.cos(angle))
                    .put("", distance * Math.sin(angle)).put("blur", radius)
                    .put("color", color.getString("color")).put("opacity", color.getDouble("opacity"))
                    .put("rotateWithShape", getBooleanAttribute(shadow, "rotWithShape", true));
        } catch (IOException e) {
            var thrown = DocumentReadLimitException.find(e);
            if (thrown != null)
                throw thrown;
        } catch (JSONException | IllegalArgumentException e) {
        }

        return null;
    }

    /**
     * The blur attribute must be present and must come to more than 0 and at most 32 px; for
     * example, 190500 EMU is 20 px. The single color child is resolved through colorResolver.
     */
    public static JSONObject parseOuterShadow(Element effectList, ColorResolver colorResolver)
            throws DocumentReadLimitException {
        if (effectList == null)
            return null;

        try {
            if (!hasOnlyAttributes(effectList, "") || !effectList.hasAttribute("")
                    || !hasSingleChildElement(effectList))
                return null;

            double radius = getLongAttribute(effectList, "", -1) / 9525.0;
            if (radius <= 0 || radius > 32)
                return null;

            JSONObject color = sanitizeColor(colorResolver.resolve(effectList));
            if (color == null)
                return null;

            return new JSONObject().put("blur", radius).put("color", color.getString("color"))
                    .put("opacity", color.getDouble("opacity"));
        } catch (IOException e) {
            var thrown = DocumentReadLimitException.find(e);
            if (thrown != null)
                throw thrown;
        } catch (JSONException | IllegalArgumentException e) {
        }

        return null;
    }

    /**
     * Keeps shape sizes finite and within (0, 1000000], which bounds the coordinates derived from
     * them.
     */
    public static boolean isValidPositiveLimit(double value) {
        return Double.isFinite(value) && value > 0 && value <= 1000000;
    }

    /**
     * A tileRect is tolerated only as a no-op: it needs no children, only the inset attributes,
     * and each of those absent or 0.
     */
    public static boolean isZeroInset(Element rect) {
        if (!hasOnlyAttributes(rect, "", "", "", "") || !getChildElements(rect).isEmpty())
            return false;

        for (String name : new String[]{"", "", "", ""})
            if (getLongAttribute(rect, name, 0) != 0)
                return false;

        return true;
    }

    /**
     * A path child sends the element to parsePathGradient, and its absence sends it to
     * parseLinearGradient. When neither lookup in the condition is null, no parser runs and the
     * result is null. An IllegalArgumentException from a duplicate child also gives null.
     */
    public static JSONObject parseGradientFill(Element paint, double width, double height, ColorResolver colorResolver)
            throws DocumentReadLimitException {
        if (!isDrawingMlElement("gradFill", paint))
            return null;

        try {
            if (findChildElement("", paint) == null
                    || findChildElement("path", paint) == null)
                return findChildElement("path", paint) == null
                        ? parseLinearGradient(paint, width, height, colorResolver)
                        : parsePathGradient(paint, width, height, colorResolver);
        } catch (IllegalArgumentException ignored) {
        }

        return null;
    }

    /**
     * Builds a linear gradient whose start and end points span the shape along the angle.
     * Validation mirrors the path parser, except that the direction element allows only its angle
     * and scaled attributes and no children.
     */
    public static JSONObject parseLinearGradient(Element fill, double width, double height, ColorResolver colorResolver)
            throws DocumentReadLimitException {
        if (!isDrawingMlElement("gradFill", fill) || !isValidPositiveLimit(width) || !isValidPositiveLimit(height))
            return null;

        try {
            String flip = fill.getAttribute("flip");
            if (!flip.isEmpty() && !"none".equals(flip))
                return null;

            if (!hasOnlyAttributes(fill, "flip", "rotWithShape"))
                return null;

            boolean rotateWithShape = getBooleanAttribute(fill, "rotWithShape", true);
            Element gsList = findChildElement("", fill);
            Element lin = findChildElement("", fill);
            Element tileRect = findChildElement("tileRect", fill);
            if (gsList == null || lin == null
                    || !hasOnlyAttributes(gsList)
                    || !hasOnlyAttributes(lin, "", "scaled")
                    || !getChildElements(lin).isEmpty())
                return null;

            for (Element child : getChildElements(fill))
                if (child != gsList && child != lin && (child != tileRect || !isZeroInset(child)))
                    return null;

            // The angle is in 60000ths of a degree, from 0 up to but not including 21600000 (360
            // degrees).
            long angle = getLongAttribute(lin, "", 0);
            if (angle < 0 || angle >= 21600000)
                return null;

            boolean scaleToBounds = getBooleanAttribute(lin, "scaled", false);
            ArrayList<Element> gradientStops = getChildElements(gsList);
            if (gradientStops.size() < 2 || gradientStops.size() > 64)
                return null;

            JSONArray stops = new JSONArray();
            long previousPosition = -1;
            for (Element stop : gradientStops) {
                if (!isDrawingMlElement("", stop)
                        || !hasOnlyAttributes(stop, "pos")
                        || !stop.hasAttribute("pos"))
                    return null;

                long position = getLongAttribute(stop, "pos", -1);
                if (position < previousPosition || position < 0 || position > 100000
                        || !hasSingleChildElement(stop))
                    return null;

                previousPosition = position;

                JSONObject color = sanitizeColor(colorResolver.resolve(stop));
                if (color == null)
                    return null;

                // Linear stops keep their raw position as the offset, so pos 25000 gives 0.25.
                stops.put(new JSONObject().put("offset", position / 100000.0)
                        .put("color", color.getString("color")).put("opacity", color.getDouble("opacity")));
            }

            double radians = Math.toRadians(angle / 60000.0);
            double directionX = Math.cos(radians);
            double directionY = Math.sin(radians);
            // With scaled set, the direction is stretched by the opposite sides. On a 200 by 100
            // shape at 45 degrees, (0.707 * 100, 0.707 * 200) normalizes to about (0.447, 0.894).
            if (scaleToBounds) {
                directionX *= height;
                directionY *= width;
            }

            // The vector is normalized again after scaling. A zero or non-finite length is refused
            // before the division.
            double directionLength = Math.hypot(directionX, directionY);
            if (!Double.isFinite(directionLength) || directionLength <= 0)
                return null;

            directionX /= directionLength;
            directionY /= directionLength;
            // projectedLength is the box's extent along the direction, and start and end straddle
            // the center by half of it. For 200 by 100 at angle 0 it is 200, giving (0, 50) to
            // (200, 50). At 45 degrees it is about 212.1, giving about (25, -25) to (175, 125).
            double projectedLength = Math.abs(width * directionX)
                    + Math.abs(height * directionY);
            double centerX = width / 2.0;
            double centerY = height / 2.0;
            double startX = centerX - projectedLength * directionX / 2.0;
            double startY = centerY - projectedLength * directionY / 2.0;
            double endX = centerX + projectedLength * directionX / 2.0;
            double endY = centerY + projectedLength * directionY / 2.0;
            for (double coordinate : new double[]{startX, startY, endX, endY})
                if (!Double.isFinite(coordinate) || Math.abs(coordinate) > 2000000)
                    return null;

            return new JSONObject().put("", startX).put("", startY)
                    .put("", endX).put("", endY)
                    .put("stops", stops).put("rotateWithShape", rotateWithShape);
        } catch (IOException e) {
            var thrown = DocumentReadLimitException.find(e);
            if (thrown != null)
                throw thrown;
        } catch (JSONException | IllegalArgumentException ignored) {
        }

        return null;
    }
}

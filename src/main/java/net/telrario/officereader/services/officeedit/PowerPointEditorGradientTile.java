/*
 * Validates and holds the placement of a repeating tile over a body area. read checks a JSON
 * object holding the tile origin, tile size, body size and two flip flags; Model.mapX and mapY
 * then turn body coordinates into offsets inside one tile, mirroring odd-numbered tiles when a
 * flip is set. read returns null for any missing, mistyped or out-of-range field, and for grids
 * needing more than 64 tiles. The remaining helpers parse integer attributes, test boolean text
 * and limit an element's attributes to a given set.
 */
package net.telrario.officereader.services.officeedit;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import unnamed.RsaSsaProtoSerialization;

public final class PowerPointEditorGradientTile {
    public static final class Model {
        public final double x;
        public final double y;
        public final double width;
        public final double height;
        public final double bodyWidth;
        public final double bodyHeight;
        public final boolean flipX;
        public final boolean flipY;

        public Model(double x, double y, double width, double height, double bodyWidth,
            double bodyHeight, boolean flipX, boolean flipY) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.bodyWidth = bodyWidth;
            this.bodyHeight = bodyHeight;
            this.flipX = flipX;
            this.flipY = flipY;
        }

        public double mapX(double value) {
            return wrapCoordinate(value, x, width, bodyWidth, flipX);
        }

        public double mapY(double value) {
            return wrapCoordinate(value, y, height, bodyHeight, flipY);
        }

        /**
         * Reduces a body coordinate to its offset inside the tile that holds it; non-finite values
         * and values outside [0, bodySize] give NaN. With origin 10 and size 20, 55 gives position
         * 2.25, cell 2 and result 5. Flipped, 35 lies in odd cell 1, so 0.25 becomes 0.75 and the
         * result is 15.
         */
        public static double wrapCoordinate(double value, double origin, double size,
            double bodySize, boolean flipped) {
            if (!Double.isFinite(value) || value < 0d || value > bodySize) {
                return Double.NaN;
            }
            double position = (value - origin) / size;
            double cell = Math.floor(position);
            double local = position - cell;
            // The cast keeps the sign, so cell −1, left of the origin, counts as odd and is
            // mirrored too.
            if (flipped && (((long) cell) & 1L) != 0L) {
                local = 1d - local;
            }
            return local * size;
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

        public double bodyWidth() {
            return bodyWidth;
        }

        public double bodyHeight() {
            return bodyHeight;
        }

        public boolean flipX() {
            return flipX;
        }

        public boolean flipY() {
            return flipY;
        }
    }

    /**
     * A missing key makes source.get throw JSONException, and getDouble rejects a non-numeric
     * value, so both end as null. Flags must be real JSON booleans; the text "true" fails the
     * instanceof check.
     */
    public static Model read(JSONObject source) {
        try {
            if (source == null) {
                return null;
            }
            double x = getDouble("x", source);
            double y = getDouble("y", source);
            double width = getDouble("width", source);
            double height = getDouble("height", source);
            double bodyWidth = getDouble("bodyWidth", source);
            double bodyHeight = getDouble("bodyHeight", source);
            if (!isWithinLimit(x) || !isWithinLimit(y)
                || !isPositiveLimit(width) || !isPositiveLimit(height)
                || !isPositiveLimit(bodyWidth) || !isPositiveLimit(bodyHeight)
                || !isWithinLimit(x + width) || !isWithinLimit(y + height)
                || !(source.get("flipX") instanceof Boolean)
                || !(source.get("flipY") instanceof Boolean)) {
                return null;
            }
            // Tile indices that cover the body, counted from the tile at the origin. With x = −5,
            // width 20 and bodyWidth 50, firstColumn is floor(0.25) = 0 and lastColumn is
            // ceil(2.75) − 1 = 2, giving three columns.
            double firstColumn = Math.floor(-x / width);
            double firstRow = Math.floor(-y / height);
            double lastColumn = Math.ceil((bodyWidth - x) / width) - 1d;
            double lastRow = Math.ceil((bodyHeight - y) / height) - 1d;
            if (!isIntegral(firstColumn) || !isIntegral(firstRow)
                || !isIntegral(lastColumn) || !isIntegral(lastRow)) {
                return null;
            }
            long columns = (long) lastColumn - (long) firstColumn + 1L;
            long rows = (long) lastRow - (long) firstRow + 1L;
            // At most 64 tiles in all, so an 8 by 8 grid passes but 9 by 8 does not.
            if (columns < 1L || rows < 1L || columns > 64L || rows > 64L
                || columns * rows > 64L) {
                return null;
            }
            return new Model(x, y, width, height, bodyWidth, bodyHeight,
                source.getBoolean("flipX"), source.getBoolean("flipY"));
        } catch (JSONException ignored) {
            return null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Only a JSON Number is accepted; a numeric string such as "5" is rejected.
     */
    public static double getDouble(String name, JSONObject source) throws JSONException {
        Object value = source.get(name);
        if (!(value instanceof Number)) {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
            return 0d;
        }
        return ((Number) value).doubleValue();
    }

    public static boolean isWithinLimit(double value) {
        return Double.isFinite(value) && Math.abs(value) <= 1_000_000d;
    }

    public static boolean isPositiveLimit(double value) {
        return isWithinLimit(value) && value > 0d;
    }

    /**
     * Requires a whole number within ±2,147,483,648, so the long casts in read stay exact.
     */
    public static boolean isIntegral(double value) {
        return Double.isFinite(value) && Math.abs(value) <= 2_147_483_648d
            && Math.rint(value) == value;
    }

    public static boolean isBooleanText(String value) {
        return "0".equals(value) || "1".equals(value)
            || "false".equals(value) || "true".equals(value);
    }

    /**
     * An absent attribute reads as 0. Present text must be an optionally signed integer in int
     * range, or it is rejected; a digit string too long for a long makes Long.parseLong throw
     * NumberFormatException.
     */
    public static long getIntAttribute(String name, Element element) {
        if (!element.hasAttribute(name)) {
            return 0L;
        }
        String value = element.getAttribute(name);
        if (!value.matches("[+-]?[0-9]+")) {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
            return 0L;
        }
        long parsed = Long.parseLong(value);
        if (parsed < Integer.MIN_VALUE || parsed > Integer.MAX_VALUE) {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
            return 0L;
        }
        return parsed;
    }

    /**
     * Unqualified attributes are compared by node name against the allowed set; with no allowed
     * names, only namespace declarations pass.
     */
    public static boolean hasOnlyAttributes(Element element, String... allowedRawNames) {
        HashSet<String> allowed = new HashSet<>(Arrays.asList(allowedRawNames));
        NamedNodeMap attributes = element.getAttributes();
        for (int index = 0; index < attributes.getLength(); index++) {
            Node attribute = attributes.item(index);
            String namespace = attribute.getNamespaceURI();
            // Namespace declarations are ignored; other attributes must be unqualified and allowed.
            if (!"http://www.w3.org/2000/xmlns/".equals(namespace)
                && (namespace != null && !namespace.isEmpty()
                || !allowed.contains(attribute.getNodeName()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches by local name plus either of the two DrawingML namespace URIs; a null element never
     * matches.
     */
    public static boolean isDrawingMlElement(String localName, Element element) {
        return element != null && localName.equals(element.getLocalName())
            && ("http://schemas.openxmlformats.org/drawingml/2006/main"
            .equals(element.getNamespaceURI())
            || "http://purl.oclc.org/ooxml/drawingml/main"
            .equals(element.getNamespaceURI()));
    }
}

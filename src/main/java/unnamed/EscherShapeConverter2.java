/*
 * Checks an Escher shape of type 144 or 145 against a strict set of conditions and returns a JSON
 * description only when all of them pass. Any failed check returns null rather than throwing.
 * toJsonShape first validates the anchor, the child records and the property ids. It then reads
 * values through getIntProperty and getStringProperty, which look properties up by id in the
 * option record. Finally it turns color, font size and angle into JSON fields, alongside the
 * placement computed by ShapeGeometry.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.poi.ddf.EscherChildAnchorRecord;
import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ddf.EscherComplexProperty;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.hslf.record.ColorSchemeAtom;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recognizes text shapes of types 144 and 145 whose properties are all supported and describes
 * them as small JSON objects.
 */
public abstract class EscherShapeConverter2 {

    public static JSONObject toJsonShape(EscherContainerRecord shapeContainer,
                                  EscherSpRecord shapeRecord,
                                  EscherOptRecord properties, ColorSchemeAtom colorScheme, double[] anchor, String shapeClass,
                                  int slide, int contributed) throws JSONException {

        ArrayList props = properties.f;
        short shapeType = shapeRecord.T();
        if (shapeType != 144 && shapeType != 145) {
            return null;
        }

        // Exactly four anchor values are needed, read below as x, y, width and height. Shape
        // classes that start with master- are rejected.
        if (anchor == null || anchor.length != 4 || shapeClass.startsWith("master-")) {
            return null;
        }
        for  (double anchorCoord : anchor) {
            // Each coordinate must be finite and no more than one million in magnitude, so 2.5E6
            // is rejected.
            if (!Double.isFinite(anchorCoord) || Math.abs( anchorCoord) > 1.0E6D) {
                return null;
            }
        }
        // Width and height must both be positive.
        if (anchor[2] <= 0.0 || anchor[3] <= 0.0) {
          return null;
        }

        // A shape with more than 32 properties is rejected before the properties are checked one
        // by one.
        if (props.size() > 32) {
          return null;
        }

        ArrayList veritable = (ArrayList) shapeContainer.S();
        int hashCode = veritable.size();
        // Every child record must be a shape record, an options record or one of the two anchor
        // records. Any other kind rejects the shape.
        for (int i = 0; i < hashCode; i++) {
            EscherRecord dataOutputStream = (EscherRecord) veritable.get(i);
            if (!(dataOutputStream instanceof EscherSpRecord) && !(dataOutputStream
                instanceof EscherOptRecord) && !(dataOutputStream instanceof EscherChildAnchorRecord)
                && !(dataOutputStream instanceof EscherClientAnchorRecord)) {
                return null;
            }
        }

        int spid = props.size();
        for (int i = 0; i < spid; i++) {
            EscherProperty property = (EscherProperty)  props.get(i);
            // Only the listed ids are allowed. The first group must be simple properties and the
            // second group complex ones. A property for which Q() returns true, or any unlisted
            // id, rejects the shape.
            switch (property.s()) {
                case 4, 127, 133, 135, 195, 255, 327, 385, 447, 511:
                    if (property instanceof EscherSimpleProperty) {
                        if (!property.Q())  {
                            continue;
                        }
                    }
                    return null;
                case 192, 197, 896:
                    if (property instanceof EscherComplexProperty) {
                        if (!property.Q()) {
                            continue;
                        }
                    }
                    return null;
                default:
                    return null;
            }
        }
        // Three properties must hold exact fixed values. A missing property reads as 0, which
        // fails all three checks.
        if (getIntProperty(properties, 255, 0) != 1711293952
            || getIntProperty(properties, 447, 0) != 0x110011
            || getIntProperty(properties, 511, 0) != 0x00080000) {
          return null;
        }

        // Text is read with a limit of 256 characters. Null covers text that is missing,
        // malformed, too long or filtered out.
        String textString = getStringProperty(properties, 192, 256);
        if (textString == null) {
            return null;
        }
        boolean hasVisibleContent = false;
        int length = textString.length();
        int codePoint;
        // Steps by code point, so a surrogate pair is tested as one character.
        for (int x = 0; x < length; x += Character.charCount(codePoint)) {
            codePoint = textString.codePointAt(x);
            if (!Character.isWhitespace(codePoint)) {
                hasVisibleContent = true;
                break;
            }
        }
        if (hasVisibleContent) {
            // The text must leave two characters of room within contributed. With contributed 10,
            // text of up to 8 characters passes.
            if (textString.length() + 2 > contributed) {
              return null;
            }
        } else {
          // Text made only of whitespace is rejected.
          return null;
        }

        String fontName = getStringProperty(properties, 197, 64);
        if (fontName != null && !fontName.matches("")) {
            fontName = null;
        }

        // A missing fill reads as -1. Its high byte, 0xFF, matches neither accepted tag, so the
        // shape is rejected.
        int fillColor = getIntProperty(properties, 385, -1);
        int colorTag = fillColor & 0xFF000000;
        int argb;
        // A tag of 0x08 in the high byte refers to an entry of the color scheme
        if (colorTag == 0x08000000 && (fillColor & 0x00FFFFFF) <= 7 && colorScheme != null) {
            // The low three bits index the scheme: 0x08000003 picks scheme entry 3.
            argb = colorScheme.Z(fillColor & 7);
        } else if (colorTag == 0) {
            // With a zero high byte, the value is used directly as the color.
            argb = fillColor;
        } else {
            return null;
        }

        // The size is 16.16 fixed point: 786432 / 65536 gives 12.0 points. A missing size reads as
        // 0 and fails the 1 to 256 range check.
        int fontSizeInPt = getIntProperty(properties, 195, 0);
        double size = fontSizeInPt / 65536.0d;
        if (size < 1.0d || size > 256.0d) {
            return null;
        }

        EscherProperty angleProperty = properties.f0(327);
        if (angleProperty == null) {
            return null;
        }
        // The angle is also 16.16 fixed point. The cast assumes a simple property under this id,
        // which the id check above enforces.
        double rawDegrees = (double) ((EscherSimpleProperty) angleProperty).d / 65536.0d;
        // Normalizes the angle into (-180, 180]. Because the remainder keeps its sign, 270 becomes
        // -90 and -270 becomes 90.
        double adjustAngle = rawDegrees % 360.0d;
        if (adjustAngle > 180.0d) {
          adjustAngle -=  360.0d;
        }
        if (adjustAngle <= -180.0d) {
          adjustAngle += 360.0d;
        }
        boolean isType144 = shapeType == 144;
        boolean inRange;
        // Type 144 needs an angle strictly between -180 and -90, and type 145 one strictly between
        // 0 and 90. So -120 passes only for type 144.
        if (isType144) {
            inRange = adjustAngle > -180.0d && adjustAngle < -90.0d;
        } else {
            inRange = adjustAngle > 0.0d && adjustAngle < 90.0d;
        }
        if (!inRange) {
            return null;
        }

        int rotation = getIntProperty(properties, 4, 0);
        double x = anchor[0];
        double y = anchor[1];
        double width = anchor[2];
        double height = anchor[3];
        // Bits 64 and 128 of the shape record's flags are passed to the geometry as two booleans.
        int shapeFlags = shapeRecord.g;
        ShapeGeometry geometry = ShapeGeometry.of(rotation, x, y, width, height, (shapeFlags & 64) != 0,
            (shapeFlags & 128) != 0);

        // The color's bytes are taken lowest first: bits 0–7, then 8–15, then 16–23.
        String fill = String.format(Locale.ROOT, "",  (argb) & 255, argb >>> 8 & 255, argb >>> 16
            & 255);
        // Stroke is fixed at none with width 0, and arch is down only for type 145.
        JSONObject shape = (new JSONObject()).put("", shapeClass).put("order", slide)
            .put("kind", "").put("text", textString)
            .put("width", geometry.width).put("height", geometry.height)
            .put("matrix", new JSONArray(geometry.matrix)).put("arch", isType144 ?  "" : "down")
            .put("adjustAngle", adjustAngle)
            .put("points", size).put("fill", fill).put("stroke", "none").put("strokeWidth", 0);
        // The family key is added only when a font name survived the check above.
        if (fontName != null) {
            shape.put("family", fontName);
        }
        return shape;
    }

    /**
     * Returns the value only for a simple property. A missing or complex property yields def.
     */
    public static int getIntProperty(EscherOptRecord properties, int n, int def) {
        EscherProperty si = properties.f0(n);
        return si instanceof EscherSimpleProperty ? ((EscherSimpleProperty) si).d
            : def;
    }

    public static String getStringProperty(EscherOptRecord properties, int n, int maxChars) {
        EscherProperty prop = properties.f0(n);
        if (prop instanceof EscherComplexProperty) {
            // UTF-16 byte length of maxChars characters plus a terminator
            int maxBytes = maxChars + 2 << 1;
            // A property whose M() exceeds maxBytes plus 6 is rejected. With maxChars 256 that
            // limit is 522.
            if (prop.M() <= maxBytes + 6) {
                byte[] data = ((EscherComplexProperty) prop).d;
                // Data must be 2 to maxBytes bytes long with an even length, one UTF-16 unit per
                // two bytes.
                if (data != null && data.length >= 2 && data.length <= maxBytes && (
                    data.length & 1) == 0) {
                    int length = data.length;
                    // Drops one trailing zero code unit.
                    if (data[length - 1] == 0 && data[length - 2] == 0) {
                        length -= 2;
                    }
                    // For property 192, a trailing carriage return (13) is also dropped once the
                    // terminator is gone.
                    if (n == 192 && length >= 2 && data[length - 1] == 0
                        && data[length - 2] == 13) {
                        length -= 2;
                    }
                    try {
                        // A new decoder reports malformed input, such as an unpaired surrogate, as
                        // an exception, which is mapped to null.
                        String chars = StandardCharsets.UTF_16LE.newDecoder()
                            .decode(ByteBuffer.wrap(data, 0, length)).toString();
                        // Empty text, text longer than maxChars, or text containing any code point
                        // the filter matches all yield null.
                        return !chars.isEmpty() && chars.length() <= maxChars
                            && !chars.codePoints().anyMatch(new CharFilter((byte) 10))
                            ? chars : null;
                    } catch (CharacterCodingException e) {
                        return null;
                    }
                }
                return null;
            }
            return null;
        }
        return null;
    }

    public static int mixHash(int codeUnit) {
      // Multiplies by one constant in long arithmetic, truncates to int, rotates left by 15 bits,
      // then multiplies by a second constant.
      return Integer.rotateLeft((int) ((long) codeUnit * -862048943), 15) * 461845907;
    }
}

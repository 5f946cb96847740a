/*
 * Converts one Escher shape container into a JSON shape object appended to an output array, or
 * silently drops it. addShape first checks the container's record mix, anchors and property set.
 * It then either hands types 144 and 145 to EscherShapeConverter2 or builds the shape itself: size
 * and matrix from ShapeGeometry, fill and stroke as ScaleSpec values, then optional paths, dashes,
 * arrowheads, gradient and shadow. A parent matrix is folded in, and the shape is kept only while
 * the shared ShapeBudget counters have room; they change only when a shape is added. The static
 * helpers decode colours, fractions and integer properties and build arrowhead geometry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Locale;

import net.telrario.office.common.autoshape.LineDashPatternUtils;

import org.apache.poi.ddf.EscherArrayProperty;
import org.apache.poi.ddf.EscherChildAnchorRecord;
import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.ddf.EscherTertiaryOptRecord;
import org.apache.poi.hslf.record.ColorSchemeAtom;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and, being abstract, is not instantiated directly.
 */
public abstract class EscherShapeConverter
{
  /**
   * Accepts finite values with magnitude up to one million inclusive: 1000000 passes, while
   * 1000000.5, NaN and infinities fail.
   */
  public static boolean isInRange(double value)
  {
    return Double.isFinite(value) && Math.abs(value) <= 1000000d;
  }

  /**
   * Success shows only as one element added to output and the budget counters advanced; every
   * rejection returns early without touching either. Child shapes take their bounds from the
   * four-value anchorOverride, and id and order are copied into the JSON.
   */
  public static void addShape(JSONArray output, EscherContainerRecord container, ColorSchemeAtom colors, String id, int order, ShapeBudget budget, double[] anchorOverride, AffineTransforms transforms)
  {
    try
    {
      // Null means the shape matrix is used as built; otherwise it is combined with the built
      // matrix near the end.
      double[] inverseMatrix = transforms.parentMatrix;
      // Hard cap of 16384 shapes, shared across calls through the budget.
      if (budget.shapeCount >= 16384)
        return;
      // Remaining command-node room, e.g. 16000 already used leaves 384; it limits free-form
      // segments and arrow commands below.
      int nodeBudget = 16384 - budget.commandNodes;
      if (container == null)
        return;

      EscherSpRecord shapeRecord = null;
      EscherOptRecord properties = null;
      EscherClientAnchorRecord clientAnchor = null;
      EscherChildAnchorRecord childAnchor = null;
      boolean groupRecord = false;
      // Every record kind may appear only once; unknown records are skipped.
      for (Object item : container.S())
      {
        EscherRecord record = (EscherRecord) item;
        if (record instanceof EscherSpRecord)
        {
          if (shapeRecord != null)
            return;
          shapeRecord = (EscherSpRecord) record;
        }
        else if (record instanceof EscherClientAnchorRecord)
        {
          if (clientAnchor != null)
            return;
          clientAnchor = (EscherClientAnchorRecord) record;
        }
        else if (record instanceof EscherChildAnchorRecord)
        {
          if (childAnchor != null)
            return;
          childAnchor = (EscherChildAnchorRecord) record;
        }
        else if (record instanceof EscherOptRecord)
        {
          if (properties != null)
            return;
          properties = (EscherOptRecord) record;
        }
        else if (record instanceof EscherTertiaryOptRecord)
        {
          // A tertiary record is accepted once, and only with exactly one property that is id 447,
          // simple, not Q() and equal to 2097184; it marks a group record, which narrows the
          // allowed shape types later.
          ArrayList<?> tertiary = ((EscherTertiaryOptRecord) record).f;
          if (groupRecord || tertiary.size() != 1)
            return;
          EscherProperty groupProperty = (EscherProperty) tertiary.get(0);
          if (!(groupProperty.s() == 447 && groupProperty instanceof EscherSimpleProperty && !groupProperty.Q() && ((EscherSimpleProperty) groupProperty).d == 2097184))
            return;
          groupRecord = true;
        }
        else if (record.V() == -3806 || record.V() == -3807)
        {
          // A record whose V() is -3806 or -3807 rejects the container outright.
          return;
        }
      }

      // Both the shape record and the option record are required, since type, flags and properties
      // are all read from them.
      if (shapeRecord == null || properties == null)
        return;

      int flags = shapeRecord.g;
      // Bit 2 of the g flags selects child-shape handling.
      boolean childShape = (flags & 2) != 0;
      // Anchors must match the mode exactly: a child needs a four-value override and a child
      // anchor but no client anchor, and a top-level shape needs a client anchor and neither of
      // the others. Any of the bits 0x0001, 0x0008, 0x0010 or 0x0400 also rejects.
      if (!(childShape ? anchorOverride != null && anchorOverride.length == 4 && childAnchor != null && clientAnchor == null : anchorOverride == null && clientAnchor != null && childAnchor == null) || (flags & (0x0400 | 0x0010 | 0x0008 | 0x0001)) != 0)
        return;

      // Reject duplicated properties and complex values where simple ones are expected.
      long[] seen = new long[256];
      // seen is a 16384-bit set (256 longs) indexed by the low 14 bits of the id, e.g. id 0x0181 =
      // 385 lands in word 6, bit 1; a repeated id rejects the container.
      for (Object item : properties.f)
      {
        EscherProperty property = (EscherProperty) item;
        short rawId = property.s();
        int propertyId = rawId & 0x3FFF;
        int word = propertyId >>> 6;
        long bit = 1L << (rawId & 0x3F);
        if ((seen[word] & bit) != 0)
          return;

        seen[word] |= bit;
        // Ids 4, 384 to 575, 769, 927 and 959 are read below as integers, so they must be simple
        // and not Q().
        if ((propertyId == 4 || propertyId >= 384 && propertyId <= 575 || propertyId == 769 || propertyId == 927 || propertyId == 959) && (!(property instanceof EscherSimpleProperty) || property.Q()))
          return;
      }

      // Absent properties read as 0, so these checks reject only on stored values: 0x03BF equal to
      // 0x00020002, or any nonzero 0x039F, 0x00F1, 0x027F or 0x02BC.
      if (getIntProperty(properties, 0x03BF, 0) == 0x00020002)
        return;

      if (getIntProperty(properties, 0x039F, 0) != 0)
        return;

      if (getIntProperty(properties, 0x00F1, 0) != 0)
        return;

      if (getIntProperty(properties, 0x027F, 0) != 0)
        return;

      if (getIntProperty(properties, 0x02BC, 0) != 0)
        return;

      short shapeType = shapeRecord.T();
      double[] bounds;
      JSONObject shape;

      // These two types are built by EscherShapeConverter2 with the same bounds rule and the
      // remaining node budget; they skip the checks below but still pass through the matrix and
      // budget steps.
      if (shapeType == 144 || shapeType == 145)
      {
        bounds = childShape ? anchorOverride : EscherAnchors.computeAnchorBounds(clientAnchor);
        shape = EscherShapeConverter2.toJsonShape(container, shapeRecord, properties, colors, bounds, id, order, nodeBudget);
      }
      else
      {
        // Group records are allowed only on type 0 shapes whose fill type (0x0180, read below) is
        // 7.
        if (groupRecord && (shapeType != 0 || getIntProperty(properties, 0x0180, 0) != 7))
          return;

        int geometryProperty = getIntProperty(properties, 0x0004, 0);
        // Geometry value 0 always passes. Otherwise it is a child type 0 or top-level type 5 with
        // a whole multiple of 5898240, or type 0, 1, 5 or 6 with fill type 0, a fill colour
        // property present and bit 2 clear in 0x023E and 0x023F, the bits that enable the shadow
        // step.
        boolean supportedGeometry = geometryProperty == 0
                || (childShape ? shapeType == 0 : shapeType == 5) && geometryProperty % 5898240 == 0
                || (shapeType == 0 || shapeType == 1 || shapeType == 5 || shapeType == 6)
                && getIntProperty(properties, 0x0180, 0) == 0
                && properties.f0(0x0181) != null
                && (getIntProperty(properties, 0x023E, 0) & 2) == 0
                && (getIntProperty(properties, 0x023F, 0) & 2) == 0;
        // 0x0301 and 0x0156 always reject; the vertex and segment arrays 0x0145 and 0x0146 are
        // allowed only on type 0, the free-form case.
        if (!supportedGeometry || properties.f0(0x0301) != null || properties.f0(0x0156) != null
                || shapeType != 0 && (properties.f0(0x0145) != null || properties.f0(0x0146) != null))
          return;

        String typeName;
        // Maps the shape type to an output kind; a type outside these thirteen drops the shape.
        switch (shapeType)
        {
          case 0:
          case 4:
          case 5:
          case 6:
          case 7:
          case 9:
            typeName = "path";
            break;
          case 1:
          case 2:
          case 202:
            typeName = "rect";
            break;
          case 3:
          case 120:
            typeName = "ellipse";
            break;
          case 20:
          case 32:
            typeName = "line";
            break;
          default:
            return;
        }

        bounds = childShape ? anchorOverride : EscherAnchors.computeAnchorBounds(clientAnchor);
        if (bounds == null)
          return;

        double left = bounds[0];
        double top = bounds[1];
        double width = bounds[2];
        double height = bounds[3];
        // Every bound must be finite within one million either way, and sizes must not be
        // negative.
        if (!isInRange(left) || !isInRange(top) || !isInRange(width) || !isInRange(height) || width < 0 || height < 0)
          return;

        boolean line = "line".equals(typeName);
        // A line needs one nonzero dimension, so 0 by 50 is a vertical line; other kinds need
        // both, so a 0 by 50 rectangle is dropped.
        if ((line ? width == 0 && height == 0 : width == 0 || height == 0))
          return;

        // ShapeGeometry receives the geometry value and the 0x40 and 0x80 flag bits; its width and
        // height replace the anchor sizes for every later step, and its matrix becomes the shape
        // matrix.
        ShapeGeometry geometry = ShapeGeometry.create(geometryProperty, left, top, width, height, (flags & 0x40) != 0, (flags & 0x80) != 0);
        width = geometry.width;
        height = geometry.height;

        // Default proportion: 0.18 for type 2, 0.5 for type 5, 0.25 otherwise; it sets corner
        // sizes for types 2, 5, 7 and 9.
        double radius = (shapeType == 2 ? 0.18d : shapeType == 5 ? 0.5d : 0.25d);
        if (shapeType == 2 || shapeType == 5 || shapeType == 7 || shapeType == 9)
        {
          EscherProperty amount = properties.f0(0x0147);
          if (amount != null)
          {
            if (!(amount instanceof EscherSimpleProperty) || amount.Q())
              return;
            // The adjust value is in 21600ths, e.g. 5400 gives 0.25; type 5 allows up to 1.0 and
            // the others up to 0.5, and anything outside drops the shape.
            radius = ((EscherSimpleProperty) amount).d / 21600d;
            double max = (shapeType == 5 ? 1.0d : 0.5d);
            if (radius < 0 || radius > max)
              return;
          }
        }

        // A null spec means the paint could not be expressed and is treated as none.
        ScaleSpec fill;
        if (line)
        {
          fill = ScaleSpec.NONE;
        }
        else
        {
          int fillFlags = getIntProperty(properties, 0x01BF, 0);
          // A nonzero flag word without bit 0x10 means no fill; a zero or absent word falls
          // through to a real fill.
          if (fillFlags != 0 && (fillFlags & 0x10) == 0)
          {
            fill = ScaleSpec.NONE;
          }
          else
          {
            fill = null;
            String fillColor = getColorHex(properties, 0x0181, colors);
            double fillAlpha = getFraction(properties, 0x0182, 1d);
            // A missing or unreadable fill colour, or an opacity outside 0..1 (getFraction gives
            // -1), leaves fill null, which becomes none.
            if (fillColor != null && fillAlpha >= 0)
            {
              int fillType = getIntProperty(properties, 0x0180, 0);
              if (fillType == 0)
              {
                fill = new ScaleSpec(fillColor, fillAlpha, 0, null); // solid fill
              }
              else if (fillType == 7)
              {
                // Type 7 is converted as a linear gradient only if every one of these properties
                // is zero or absent; otherwise the fill stays null.
                int[] richGradientData = {
                        0x0185, 0x018D, 0x018E, 0x018F, 0x0190, 0x0191, 0x0192, 0x0193,
                        0x0194, 0x0196, 0x0197, 0x0198, 0x0199, 0x019A, 0x019B, 0x019C
                };
                boolean richGradient = false;
                for (int property : richGradientData)
                {
                  if (getIntProperty(properties, property, 0) != 0)
                  {
                    richGradient = true;
                    break;
                  }
                }

                if (!richGradient)
                {
                  // With 0x0197 absent, 0x018C equal to 50 and the second colour and opacity equal
                  // to the first, a solid fill is written instead of a gradient.
                  if (properties.f0(0x0197) == null && getIntProperty(properties, 0x018C, 0) == 50 && fillColor.equals(getColorHex(properties, 0x0183, colors)) && fillAlpha == getFraction(properties, 0x0184, 1d))
                  {
                    fill = new ScaleSpec(fillColor, fillAlpha, 0, null);
                  }
                  else
                  {
                    // The gradient is built against the geometry size; the fill colour stays the
                    // base paint at opacity 1, and a null gradient leaves the fill unset.
                    JSONObject gradient = EscherFillUtil.createLinearGradient(properties, colors, width, height);
                    fill = gradient != null ? new ScaleSpec(fillColor, 1d, 0, gradient.put("rotateWithShape", true)) : null;
                  }
                }
              }
              else if (fillType == 4)
              {
                // Type 4 is converted only in its simplest form: 0x018C zero, 0x0197 absent,
                // 0x0196 zero and all listed properties zero.
                if (getIntProperty(properties, 0x018C, 0) == 0 && properties.f0(0x0197) == null && getIntProperty(properties, 0x0196, 0) == 0)
                {
                  int[] richRadialData = {
                          0x0185, 0x018D, 0x018E, 0x018F, 0x0190, 0x0191, 0x0192,
                          0x0193, 0x0194, 0x0198, 0x0199, 0x019A, 0x019B, 0x019C
                  };
                  boolean richRadial = false;
                  for (int property : richRadialData)
                    if (getIntProperty(properties, property, 0) != 0)
                    {
                      richRadial = true;
                      break;
                    }

                  int gradientAngle = getIntProperty(properties, 0x018B, 0);
                  // The angle word needs a zero low half; its high half, shifted with sign, gives
                  // whole degrees.
                  if (!richRadial && (gradientAngle & 0xFFFF) == 0)
                  {
                    // Java's remainder keeps the sign, so 450 gives 90 and -450 gives -90; then
                    // -90 becomes 0 and 0 becomes 90.
                    int angle = (gradientAngle >> 16) % 360;
                    if (angle == -90 || angle == 0)
                      angle += 90;
                    // Negative right angles pass here but fail angle >= 0 below, leaving the fill
                    // unset.
                    if (angle == 0 || angle == 90 || angle == 180 || angle == 270 || angle == -180 || angle == -270)
                    {
                      String endColor = getColorHex(properties, 0x0183, colors);
                      if (endColor != null)
                      {
                        double endAlpha = getFraction(properties, 0x0184, 1d);
                        if (endAlpha >= 0 && angle >= 0)
                        {
                          double rightComponent = 0; // x2
                          double downComponent = 0; // y2
                          double leftComponent = 0; // x1
                          double upComponent = 0; // y1
                          // Exactly one coordinate comes from the angle: 0 puts x1 at the width,
                          // 90 y1 at the height, 180 x2 at the width, 270 y2 at the height; a 200
                          // by 100 shape at 90 runs from (0,100) to (0,0).
                          if (angle == 0)
                            leftComponent = width;
                          else if (angle == 90)
                            upComponent = height;
                          else if (angle == 180)
                            rightComponent = width;
                          else
                            downComponent = height;

                          JSONArray stops = new JSONArray()
                                  .put(new JSONObject()
                                          .put("offset", 0)
                                          .put("color", fillColor)
                                          .put("opacity", fillAlpha))
                                  .put(new JSONObject()
                                          .put("offset", 1)
                                          .put("color", endColor)
                                          .put("opacity", endAlpha));
                          JSONObject gradient = new JSONObject()
                                  .put("kind", "linear")
                                  .put("x1", leftComponent)
                                  .put("y1", upComponent)
                                  .put("x2", rightComponent)
                                  .put("y2", downComponent)
                                  .put("rotateWithShape", true)
                                  .put("stops", stops);
                          // Transparency lives in the stops, so the base fill opacity is 1.
                          fill = new ScaleSpec(fillColor, 1d, 0, gradient);
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }

        int lineFlags = getIntProperty(properties, 0x01FF, 0);
        ScaleSpec stroke;
        // A stroke is considered only when the low byte of the line flags is nonzero and bit
        // 0x0008 is set; otherwise there is no stroke.
        if ((lineFlags & 0x00FF) != 0 && (lineFlags & 0x0008) != 0)
        {
          // Any unsupported detail below leaves this null, which later becomes none.
          stroke = null;
          boolean unsupportedLineFormat = false;
          int[] unsupportedLineFormatProperties = {0x01C4, 0x01CD};
          for (int propertyId : unsupportedLineFormatProperties)
          {
            if (getIntProperty(properties, propertyId, 0) != 0)
            {
              unsupportedLineFormat = true;
              break;
            }
          }

          int dashCode = getIntProperty(properties, 0x01CE, 0);
          // Dashes are accepted only on lines, and only when the dash helper returns intervals for
          // the code.
          if (dashCode != 0 && (!line || LineDashPatternUtils.getIntervals(dashCode, 1.0f) == null))
            unsupportedLineFormat = true;

          // Start and end arrowheads, each followed by its width and length.
          for (int propertyId = 0x01D0; !unsupportedLineFormat && propertyId <= 0x01D1; propertyId++)
          {
            int arrowType = getIntProperty(properties, propertyId, 0);
            // Heads are allowed only on undashed lines and only of types 1 and 5; each head's two
            // size properties (0x01D2-0x01D3 for the start, 0x01D4-0x01D5 for the end) must read 0
            // to 2, defaulting to 1.
            if (arrowType != 0 && (!line || arrowType != 5 && arrowType != 1 || dashCode != 0))
            {
              unsupportedLineFormat = true;
            }
            else if (arrowType != 0)
            {
              for (int direction = propertyId == 0x01D0 ? 0x01D2 : 0x01D4, end = direction + 2; direction < end; direction++)
              {
                int arrowSize = getIntProperty(properties, direction, 1);
                if (arrowSize < 0 || arrowSize > 2)
                {
                  unsupportedLineFormat = true;
                  break;
                }
              }
            }
          }

          if (!unsupportedLineFormat)
          {
            String strokeColor = getColorHex(properties, 0x01C0, colors);
            // Black fills in only for an absent colour; a present but unreadable one leaves
            // strokeColor null and no stroke.
            if (strokeColor == null && properties.f0(0x01C0) == null)
              strokeColor = "#000000";

            double strokeAlpha = getFraction(properties, 0x01C1, 1d);
            int requestedLineWidth = getIntProperty(properties, 0x01CB, 9525);
            if (strokeColor != null && strokeAlpha >= 0 && requestedLineWidth >= 0)
            {
              // Divides by 9525, scales by 4/3 and rounds: 9525 gives 1, 19050 gives 3, 3000 gives
              // 0 (a hairline below); results over 10000 leave the stroke unset.
              double transformedLineWidth = Math.round(requestedLineWidth / 9525f * 1.3333334f);
              if (transformedLineWidth <= 10000)
                stroke = new ScaleSpec(strokeColor, strokeAlpha, transformedLineWidth, null);
            }
          }
        }
        else
        {
          stroke = ScaleSpec.NONE;
        }

        // From here fill and stroke are never null.
        if (fill == null)
          fill = ScaleSpec.NONE;

        // Fields are read as name for the paint, scaleX for opacity, scaleY for stroke width and
        // extras for the gradient.
        JSONObject gradient = fill.extras;
        String fillPaint = fill.name;
        if (stroke == null)
          stroke = ScaleSpec.NONE;

        double strokeWidth = stroke.scaleY;
        String strokePaint = stroke.name;
        // Nothing renderable: invisible fill, invisible stroke, no gradient.
        if ("none".equals(fillPaint) && "none".equals(strokePaint) && gradient == null)
          return;

        // radius is nonzero only for type 2, as a share of the shorter side, e.g. 0.18 of a 100 by
        // 50 box gives 9.
        shape = new JSONObject()
                .put("id", id)
                .put("kind", typeName)
                .put("width", width)
                .put("height", height)
                .put("matrix", new JSONArray(geometry.matrix))
                .put("radius", shapeType == 2 ? Math.min(width, height) * radius : 0)
                .put("fill", fillPaint)
                .put("fillOpacity", fill.scaleX)
                .put("stroke", strokePaint)
                .put("strokeOpacity", stroke.scaleX)
                .put("strokeWidth", strokeWidth)
                .put("order", order);

        if ("path".equals(typeName))
        {
          JSONArray paths = null;
          if (shapeType == 0)
          {
            // Free-form geometry from the vertex and segment arrays.
            EscherProperty vertices = properties.f0(0x0145);
            EscherProperty vertexTypes = properties.f0(0x0146);
            parse:
            if (vertices instanceof EscherArrayProperty && vertexTypes instanceof EscherArrayProperty)
            {
              // The coordinate box must start at (0,0) with positive size; missing entries default
              // to 0, 0, 21600 and 21600, null readings and a 1000 by 1000 box reject, and
              // rejection leaves paths null.
              Integer coordinateLeft = EscherValueReader.readInteger(properties, 0x0140, 0);
              Integer coordinateTop = EscherValueReader.readInteger(properties, 0x0141, 0);
              Integer declaredCoordinateWidth = EscherValueReader.readInteger(properties, 0x0142, 21600);
              Integer declaredCoordinateHeight = EscherValueReader.readInteger(properties, 0x0143, 21600);
              if (coordinateLeft == null || coordinateTop == null || declaredCoordinateWidth == null || declaredCoordinateHeight == null || coordinateLeft != 0 || coordinateTop != 0 || declaredCoordinateWidth <= 0 || declaredCoordinateHeight <= 0 || declaredCoordinateWidth == 1000 && declaredCoordinateHeight == 1000)
                break parse;

              EscherArrayProperty vertexProperty = (EscherArrayProperty) vertices;
              EscherArrayProperty typeProperty = (EscherArrayProperty) vertexTypes;
              // Each array's M() must be at least 12.
              if (vertexProperty.M() < 12 || typeProperty.M() < 12)
                break parse;

              int vertexCount = vertexProperty.X();
              int segmentCount = typeProperty.X();
              short coordinateSize = vertexProperty.Y();
              short typeSize = typeProperty.Y();
              if (coordinateSize == -16)
                coordinateSize = 4;

              // Points must be 4 or 8 bytes and segment entries 2, with at least 3 segments.
              if ((coordinateSize != 4 && coordinateSize != 8) || typeSize != 2 || segmentCount < 3)
                break parse;

              // The last segment is reserved for the end marker. Drawing segments are capped by
              // 2048 and the node budget, vertices must number 2 up to three per drawing segment,
              // and each M() must equal count times size plus 12, e.g. 5 four-byte points need 32.
              int subpathCount = segmentCount - 1;
              if (subpathCount > Math.min(2048, nodeBudget) || vertexCount < 2 || vertexCount > subpathCount * 3 || vertexProperty.M() != vertexCount * coordinateSize + 12 || typeProperty.M() != (segmentCount << 1) + 12)
                break parse;

              JSONArray commands = new JSONArray();
              int cursor = 0;
              boolean drawn = false;
              boolean open = false;
              // cursor consumes points in order; open records that a move has started the path and
              // drawn that a line or curve followed.
              for (int segment = 0; segment < segmentCount; segment++)
              {
                int type = EscherValueReader.readInt(typeProperty.W(segment), 0);
                String command;
                int pointCount;
                if (type == 0x0001)
                {
                  command = "L";
                  pointCount = 1;
                }
                else if (type == 0x2001)
                {
                  command = "C";
                  pointCount = 3;
                }
                else if (type == 0x4000)
                {
                  command = "M";
                  pointCount = 1;
                  open = true;
                }
                else if (type == 0x6001)
                {
                  command = "Z";
                  pointCount = 0;
                }
                else
                {
                  // Only a final end marker after all vertices completes the path.
                  if (type == 0x8000 && segment == subpathCount && cursor == vertexCount && drawn)
                    paths = new JSONArray().put(new JSONObject()
                            .put("fill", true).put("stroke", true).put("commands", commands));
                  // Any other segment value, or an end marker out of place, stops parsing; paths
                  // is set only in the case just above.
                  break parse;
                }

                // A command before the first move, one needing more points than remain, or a close
                // before anything was drawn aborts the path.
                if (!open || cursor + pointCount > vertexCount || ("Z".equals(command) && !drawn))
                  break parse;

                JSONArray commandArray = new JSONArray().put(command);
                for (int point = 0; point < pointCount; point++)
                {
                  byte[] pointBytes = vertexProperty.W(cursor++);
                  // Four-byte points hold two signed 16-bit values; eight-byte ones combine two
                  // reads per coordinate, the second shifted up 16 bits. Coordinates scale from
                  // box to shape, e.g. 10800 in a 21600 box on a 200-wide shape gives 100.
                  double pathX = (coordinateSize == 4 ? (short) EscherValueReader.readInt(pointBytes, 0) : EscherValueReader.readInt(pointBytes, 0) | (EscherValueReader.readInt(pointBytes, 2) << 16)) * width / declaredCoordinateWidth;
                  double pathY = (coordinateSize == 4 ? (short) EscherValueReader.readInt(pointBytes, 2) : EscherValueReader.readInt(pointBytes, 4) | (EscherValueReader.readInt(pointBytes, 6) << 16)) * height / declaredCoordinateHeight;
                  if (Math.abs(pathX) > 1_000_000 || Math.abs(pathY) > 1_000_000)
                    break parse;
                  commandArray.put(pathX).put(pathY);
                }
                if ("L".equals(command) || "C".equals(command))
                  drawn = true;
                commands.put(commandArray);
              }
            }
          }
          else
          {
            // A share of the width, e.g. 0.25 of 200 gives 50.
            double cornerRadius = width * radius;
            double[] pointCoordinates;
            switch (shapeType)
            {
              case 4:
                // The four side midpoints.
                pointCoordinates = new double[]{width / 2, 0, width, height / 2, width / 2, height, 0, height / 2};
                break;
              case 5:
                // The apex sits cornerRadius along the top edge, so the default 0.5 centres it.
                pointCoordinates = new double[]{cornerRadius, 0, width, height, 0, height};
                break;
              case 6:
                pointCoordinates = new double[]{0, 0, width, height, 0, height};
                break;
              case 7:
                // Top edge starts cornerRadius in and bottom edge ends cornerRadius short,
                // slanting both sides equally.
                pointCoordinates = new double[]{cornerRadius, 0, width, 0, width - cornerRadius, height, 0, height};
                break;
              case 9:
                // Six points, inset by cornerRadius at top and bottom, with side points at
                // mid-height.
                pointCoordinates = new double[]{cornerRadius, 0, width - cornerRadius, 0, width, height / 2, width - cornerRadius, height, cornerRadius, height, 0, height / 2};
                break;
              default:
                // Not reached for the kinds above: type 0 takes the other branch and 4, 5, 6, 7
                // and 9 have cases.
                Log2.fail();
                return;
            }

            JSONArray commands = new JSONArray();
            // Each polygon becomes a move to the first point, lines to the rest and a close.
            for (int pointOffset = 0; pointOffset < pointCoordinates.length; pointOffset += 2)
              commands.put(new JSONArray().put(pointOffset == 0 ? "M" : "L").put(pointCoordinates[pointOffset]).put(pointCoordinates[pointOffset + 1]));
            commands.put(new JSONArray().put("Z"));
            paths = new JSONArray().put(new JSONObject().put("fill",true).put("stroke",true).put("commands",commands));
          }

          // A free-form path that failed to parse drops the whole shape.
          if (paths == null)
            return;

          shape.put("paths", paths);
        }

        // A visible stroke whose width rounded to 0 is marked as a hairline.
        if (!"none".equals(strokePaint) && strokeWidth == 0)
          shape.put("hairline", true);

        if (!"none".equals(strokePaint))
        {
          int dashStyle = getIntProperty(properties, 0x01CE, 0);
          if (dashStyle != 0)
          {
            // Intervals scale with the rounded stroke width; only lines reach here with a dash
            // code, since other kinds lost their stroke above.
            shape.put("strokeDash", new JSONArray(LineDashPatternUtils.getIntervals(dashStyle, (float) strokeWidth)));
            if (LineDashPatternUtils.usesRoundCap(dashStyle))
              shape.put("roundCap", true);
          }
        }

        if (line && !"none".equals(strokePaint))
        {
          int startArrowType = getIntProperty(properties, 0x01D0, 0);
          int endArrowType = getIntProperty(properties, 0x01D1, 0);
          if (startArrowType != 0 || endArrowType != 0)
          {
            // Commands the heads add: 4 per type 1 head (four budget nodes each later) and 3 per
            // type 5 head, plus the move and line of the shaft.
            int trimSegments = (startArrowType == 1 ? 4 : (startArrowType == 5 ? 3 : 0)) + (endArrowType == 1 ? 4 : (endArrowType == 5 ? 3 : 0));
            if (trimSegments + 2 > nodeBudget)
              return;

            // Marker size is 9 below stroke width 3, else three times the width. E.g. a 30 by 40
            // line of width 1 has length 50, unit (0.6, 0.8), marker 9, offset 6.75.
            double markerSize = strokeWidth < 3 ? 9 : strokeWidth * 3;
            double length = Math.hypot(width, height);
            double unitX = width / length;
            double unitY = height / length;
            double offset = markerSize * 0.75;
            // The line is shortened under each type 1 head, so it must be long enough for them.
            if ((startArrowType == 1 || endArrowType == 1) && length <= ((startArrowType == 1 ? 1 : 0) + (endArrowType == 1 ? 1 : 0)) * offset)
              return;

            // The shaft runs from the origin to (width, height), pulled back by offset under each
            // type 1 head; in the example a start head moves the start to (4.05, 5.4).
            JSONArray commands = new JSONArray()
                    .put(new JSONArray().put("M")
                            .put(startArrowType == 1 ? offset * unitX : 0.0)
                            .put(startArrowType == 1 ? offset * unitY : 0.0))
                    .put(new JSONArray().put("L")
                            .put(width - (endArrowType == 1 ? offset * unitX : 0.0))
                            .put(height - (endArrowType == 1 ? offset * unitY : 0.0)));
            JSONArray heads = new JSONArray();
            // Type 5 heads are open chevrons appended to the stroked shaft commands, drawn at the
            // end passed as target.
            if (startArrowType == 5)
            {
              addArrowhead(commands, width, height, 0, 0, markerSize);
            }
            if (endArrowType == 5)
            {
              addArrowhead(commands, 0, 0, width, height, markerSize);
            }
            // Type 1 heads are separate triangles pointing outward from each end, stored apart
            // from the path.
            if (startArrowType == 1)
              heads.put(createArrowhead(0, 0, -unitX, -unitY, markerSize));
            if (endArrowType == 1)
              heads.put(createArrowhead(width, height, unitX, unitY, markerSize));

            if (heads.length() > 0)
            {
              shape.put("arrowheads", heads);
            }

            // A line with heads becomes an open, stroke-only path, overwriting its kind.
            shape.put("kind", "path")
                    .put("open", true)
                    .put("paths", new JSONArray().put(new JSONObject()
                            .put("stroke", true)
                            .put("fill", false)
                            .put("commands", commands)));
          }
        }
        if (gradient != null)
          shape.put("gradient", gradient);

        JSONObject effect = null;
        // A shadow is considered only when bit 2 is set in 0x023E or 0x023F and 0x0200 is zero or
        // absent.
        if (((getIntProperty(properties, 0x023E, 0) & 2) != 0 || (getIntProperty(properties, 0x023F, 0) & 2) != 0) && getIntProperty(properties, 0x0200, 0) == 0)
        {
          int[] effectData = {
                  0x0202, 0x0203, 0x0207, 0x0208, 0x020A, 0x020B,
                  0x020D, 0x020E, 0x020F, 0x0210, 0x0211, 0x0212
          };
          boolean unsupportedEffects = false;
          for (int propertyId : effectData)
            if (getIntProperty(properties, propertyId, 0) != 0)
            {
              unsupportedEffects = true;
              break;
            }

          // 0x0209 and 0x020C must be absent or exactly 0x10000.
          if (getIntProperty(properties, 0x0209, 0x10000) != 0x10000 || getIntProperty(properties, 0x020C, 0x10000) != 0x10000)
            unsupportedEffects = true;
          if (!unsupportedEffects)
          {
            String shadowColor = getColorHex(properties, 0x0201, colors);
            if (shadowColor == null && properties.f0(0x0201) == null)
              shadowColor = "#000000";

            // Opacity defaults to 0.5; offsets are divided by 9525 and must stay within 256 either
            // way, e.g. 95250 gives 10. A failed check leaves the shape without effects.
            double shadowOpacity = getFraction(properties, 0x0204, 0.5d);
            double shadowOffsetX = getIntProperty(properties, 0x0205, 0) / 9525d;
            double shadowOffsetY = getIntProperty(properties, 0x0206, 0) / 9525d;
            if (shadowColor != null && shadowOpacity >= 0 && Math.abs(shadowOffsetX) <= 256 && Math.abs(shadowOffsetY) <= 256)
              effect = new JSONObject().put("shadow", new JSONObject()
                      .put("color", shadowColor).put("opacity", shadowOpacity).put("blur", 0)
                      .put("dx", shadowOffsetX).put("dy", shadowOffsetY)
                      .put("rotateWithShape", false));
          }
        }

        if (effect != null)
          shape.put("effects", effect);
      }

      if (shape == null)
        return;

      // The parent matrix is multiplied with the shape's six-value matrix; a result that
      // AffineTransforms.isValid rejects drops the shape.
      if (inverseMatrix != null)
      {
        JSONArray nested = shape.getJSONArray("matrix");
        JSONArray transformed = nested;
        if (inverseMatrix != null)
        {
          double[] localMatrix = new double[6];
          for (int index = 0; index < 6; index++)
            localMatrix[index] = nested.getDouble(index);

          double[] world = AffineTransforms.multiply(inverseMatrix, localMatrix);
          boolean usable = true;
          for (double value : world)
            if (!AffineTransforms.isValid(value))
            {
              usable = false;
              break;
            }

          transformed = usable ? new JSONArray(world) : null;
        }

        if (transformed == null) return;
        shape.put("matrix", transformed);
      }

      // Costs: a gradient takes 2 nodes; commands are the first path's count, plus 4 per separate
      // arrowhead, plus text length and 2 for the wordArt kind.
      int shapeNodes = shape.has("gradient") ? 2 : 0;
      int pathCommands = shape.has("paths") ? shape.getJSONArray("paths").getJSONObject(0).getJSONArray("commands").length() : 0;
      if (shape.has("arrowheads")) pathCommands += shape.getJSONArray("arrowheads").length() << 2;
      if ("wordArt".equals(shape.optString("kind")))
        pathCommands += 2 + shape.getString("text").length();
      // If either allowance is too small the shape is dropped with the counters unchanged;
      // otherwise it is appended and all three counters advance together.
      if (shapeNodes <= 4096 - budget.gradientNodes && pathCommands <= 16384 - budget.commandNodes)
      {
        output.put(shape);
        budget.shapeCount++;
        budget.gradientNodes += shapeNodes;
        budget.commandNodes += pathCommands;
      }
    }
    catch (Throwable error)
    {
      // Every throwable, JSON errors included, is rethrown unchanged without a checked-exception
      // declaration.
      throw sneakyThrow(error);
    }
  }

  /**
   * Returns "#RRGGBB" or null. An absent property gives null, while a present non-simple one reads
   * as 0 and gives "#000000".
   */
  public static String getColorHex(EscherOptRecord properties, int id, ColorSchemeAtom colors)
  {
    EscherProperty property = properties.f0(id);
    if (property == null)
      return null;

    int value = getIntProperty(properties, id, 0);
    // Top byte 0 is a direct colour; 0x08 with an index up to 7 goes through colors.Z; other top
    // bytes, larger indexes or null colors give null.
    int flags = value & 0xFF000000;
    if (flags == 0x08000000 && (value & 0xFFFFFF) <= 7 && colors != null)
      value = colors.Z(value & 0xFF);
    else if (flags != 0)
      return null;

    // The low byte is red, then green, then blue, e.g. 0x00336699 gives "#996633".
    return String.format(Locale.ROOT, "#%02X%02X%02X",
            value & 0xFF,
            (value >>> 8) & 0xFF,
            (value >>> 16) & 0xFF);
  }

  /**
   * Converts 65536ths to 0..1, e.g. 32768 gives 0.5. Absent gives the default; negative, over
   * 65536 or non-simple (read as -1) gives -1, which callers reject with their >= 0 checks.
   */
  public static double getFraction(EscherOptRecord properties, int id, double defaultValue)
  {
    if (properties.f0(id) == null) return defaultValue;
    int value = getIntProperty(properties, id, -1);
    return value >= 0 && value <= 65536 ? value / 65536d : -1;
  }

  /**
   * Appends an open chevron (M, L, L) whose tip sits at target, pointing away from tip. From (0,0)
   * to (10,0) with size 4 it draws (6,2), (10,0), (6,-2). Equal points divide by zero and give
   * NaN.
   */
  public static void addArrowhead(JSONArray commands, double tipX, double tipY, double targetX, double targetY, double size)
          throws JSONException
  {
    double unitX = targetX - tipX;
    double unitY = targetY - tipY;
    double length = Math.hypot(unitX, unitY);
    unitX /= length;
    unitY /= length;
    double baseX = targetX - unitX * size;
    double baseY = targetY - unitY * size;
    double halfWidth = size / 2;
    commands.put(new JSONArray().put("M").put(baseX - unitY * halfWidth).put(baseY + unitX * halfWidth))
            .put(new JSONArray().put("L").put(targetX).put(targetY))
            .put(new JSONArray().put("L").put(baseX + unitY * halfWidth).put(baseY - unitX * halfWidth));
  }

  /**
   * Returns three points: the tip, then two base corners size back along the unit vector and half
   * a size either side, so unitX and unitY must already have length 1.
   */
  public static JSONArray createArrowhead(double tipX, double tipY, double unitX, double unitY, double size)
          throws JSONException
  {
    double baseX = tipX - unitX * size;
    double baseY = tipY - unitY * size;
    double halfWidth = size / 2;
    return new JSONArray()
            .put(new JSONArray().put(tipX).put(tipY))
            .put(new JSONArray().put(baseX - unitY * halfWidth).put(baseY + unitX * halfWidth))
            .put(new JSONArray().put(baseX + unitY * halfWidth).put(baseY - unitX * halfWidth));
  }

  /**
   * Absent and non-simple properties both return dflt, indistinguishable from a stored value equal
   * to dflt.
   */
  public static int getIntProperty(EscherOptRecord properties, int id, int dflt)
  {
    EscherProperty property = properties.f0(id);
    return property instanceof EscherSimpleProperty simpleProperty ? simpleProperty.d : dflt;
  }

  /**
   * The unchecked cast to T lets checked throwables escape without a throws clause; it never
   * returns, and the return type only allows callers to write throw sneakyThrow(e).
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}

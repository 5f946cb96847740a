/*
 * Turns a VML path element into pixel coordinate pairs through GroupedVmlCoordinates.read, finds
 * their bounding box, and keeps the points shifted so the box's top-left corner becomes the
 * origin, together with the box itself. read returns null instead of an object whenever nothing
 * can be drawn, so callers must test for null before touching bounds or points. The static
 * coordinate helpers fill int arrays two slots per point, x then y. negativeHeight separately
 * scans a semicolon-separated style string for a height that resolves below zero.
 */
package net.telrario.office.fc.doc;

import android.graphics.PointF;

import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.java.awt.Rectangle;
import net.telrario.office.util.VmlGeometryException;

import unnamed.PathPointSource;

/**
 * The points of a group child's VML path, shifted so that they are relative to
 * their bounding box, plus that bounding box.
 */
final class GroupedVmlPath
{
    /**
     * Instantiation is centralized in {@link #read} so the parser can represent
     * "no drawable path" as {@code null}.
     */
    private GroupedVmlPath(Rectangle bounds, PointF[] points)
    {
        this.bounds = bounds;
        this.points = points;
    }

    /**
     * Pixel box of the points before shifting; width and height are max minus min, so x values
     * from 10 to 30 give x 10 and width 20.
     */
    final Rectangle bounds;

    /**
     * One point per coordinate pair, each already offset by bounds.x and bounds.y, so every point
     * lies within 0..width by 0..height.
     */
    final PointF[] points;

    /**
     * Resolves one coordinate pair to pixels and stores it at {@code index} and
     * {@code index + 1} of {@code target}.
     */
    public static void storeCoordinates(float coordScaleX, float coordScaleY, int[] target, int index, String x, String y)
    {
        // The caller must leave two free slots at index; an index of target.length - 1 fails with
        // an out-of-bounds error.
        putCoordinates(coordScaleX, coordScaleY, target, index, x, y);
    }

    public static int[] allocateCoordinates(int coordCount)
    {
        // The length counts ints, not points: n points need 2n slots, filled pairwise by
        // storeCoordinates.
        return newArray(coordCount);
    }

    private static int[] newArray(int length)
    {
        return new int[length];
    }

    private static void putCoordinates(float coordScaleX, float coordScaleY, int[] target, int index, String x, String y)
    {
        // x and y each go through their own scale before being converted to points and then to
        // pixels.
        target[index] = VmlNumericValue.geometryPixels(VmlNumericValue.geometryPoints(x, coordScaleX, true), false);
        target[index + 1] = VmlNumericValue.geometryPixels(VmlNumericValue.geometryPoints(y, coordScaleY, true), false);
    }

    /**
     * The value of the last {@code height} declaration in a shape style when it
     * resolves to a negative length, otherwise 0. A declaration that fails to
     * parse also yields 0.
     */
    public static float negativeHeight(String shapeStyle, float coordSpaceHeight)
    {
        // Only a negative coordinate space height or a minus sign in the style
        // can produce a negative height.
        if(shapeStyle == null || (coordSpaceHeight >= 0 && shapeStyle.indexOf('-') < 0))
        {
            // Without a minus sign and with a non-negative coordinate space height, no declaration
            // is scanned.
            return 0;
        }

        // Scan the declarations from the end, so the last height declaration is
        // the one that answers.
        int tail = shapeStyle.length();
        while(tail > 0)
        {
            // When no ';' precedes tail, semi is -1, so start is 0 and the loop ends after this
            // first declaration.
            int semi = shapeStyle.lastIndexOf(';', tail - 1);
            int declEnd = tail;
            int start = semi + 1;
            // Leading characters up to and including space are skipped, so " height:-2pt" still
            // matches.
            while(start < declEnd && shapeStyle.charAt(start) <= ' ')
            {
                start++;
            }
            // tail moves before the separator first, so each continue below advances to the
            // previous declaration.
            tail = semi;

            // The match ignores case, so "Height" and "HEIGHT" count as height declarations too.
            if(!shapeStyle.regionMatches(true, start, "height", 0, 6))
            {
                continue;
            }

            int value = start + 6;
            while(value < declEnd && shapeStyle.charAt(value) <= ' ')
            {
                value++;
            }

            // "height :-3pt" passes because whitespace before the colon is skipped, while
            // "heightx:1" fails here.
            if(value >= declEnd || shapeStyle.charAt(value) != ':')
            {
                // A name that merely starts with "height" is not a height
                // declaration; keep scanning.
                continue;
            }

            try
            {
                // The value text runs from just after the colon to the end of this declaration, so
                // "width:4pt;height:-2pt" passes "-2pt".
                float resolved = VmlNumericValue.geometryPoints(shapeStyle.substring(value + 1, declEnd), coordSpaceHeight);

                if(resolved < 0)
                {
                    // The pixel value is not used; the point length is returned.
                    VmlNumericValue.geometryPixels(-resolved, true);
                    return resolved;
                }

                // The last height declaration decides even when it is not negative; earlier
                // declarations are never consulted.
                return 0;
            }
            catch(VmlGeometryException ignored)
            {
                // A value that cannot be parsed also ends the scan, without looking at earlier
                // declarations.
                return 0;
            }
        }

        return 0;
    }

    /**
     * Reads the points of a VML path element along with their bounds.
     * {@code null} when there is nothing to draw: no path, a malformed or
     * missing path, or one whose points all coincide.
     */
    public static GroupedVmlPath read(Element vmlPath, float coordScaleX, float coordScaleY)
    {
        int[] coords;

        try
        {
            // The code below reads the result as a flat array of x,y pixel pairs.
            coords = GroupedVmlCoordinates.read(
                    vmlPath.getName(),
                    new PathPointSource((byte) 5, vmlPath),
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    new CoordinateArrayAllocator(),
                    new PreviewPointSink(coordScaleX, coordScaleY, (byte) 1));
        }
        catch(VmlGeometryException e)
        {
            // Only malformed or missing geometry means "nothing to draw"; any other reason
            // propagates to the caller.
            if(e.getReason() == VmlGeometryException.Reason.MALFORMED
                    || e.getReason() == VmlGeometryException.Reason.MISSING)
            {
                return null;
            }
            throw e;
        }
        // A null coordinate array is treated the same as a missing path.
        if(coords == null)
        {
            return null;
        }

        // Rectangle's int x,y; width,height are used as the int drawing model
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        // For pairs (10,20) and (30,5) this gives min (10,5) and max (30,20).
        for(int i = 0; i < coords.length; i += 2)
        {
            minX = Math.min(minX, coords[i]);
            minY = Math.min(minY, coords[i + 1]);
            maxX = Math.max(maxX, coords[i]);
            maxY = Math.max(maxY, coords[i + 1]);
        }

        // The span is computed in long so it cannot wrap: minX -2000000000 and maxX 2000000000
        // give 4000000000, which exceeds int range and throws.
        long long32Width = (long) maxX - minX;
        long long32Height = (long) maxY - minY;
        if(long32Width > Integer.MAX_VALUE || long32Height > Integer.MAX_VALUE)
        {
            throw new VmlGeometryException(
                    VmlGeometryException.Property.PIXEL_DIMENSION,
                    VmlGeometryException.Reason.OUT_OF_RANGE);
        }

        // All points coinciding, such as a single point, leaves nothing to draw.
        if(minX == maxX && minY == maxY)
        {
            return null;
        }

        PointF[] points = new PointF[coords.length / 2];
        for(int i = 0; i < coords.length; i += 2)
        {
            // With min (10,5), the pairs (10,20) and (30,5) become (0,15) and (20,0).
            points[i / 2] = new PointF(coords[i] - minX, coords[i + 1] - minY);
        }
        return new GroupedVmlPath(
                new Rectangle(minX, minY, (int)long32Width, (int)long32Height),
                points);
    }
}

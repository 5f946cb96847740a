/*
 * Reads the four coordinates of an Escher client anchor record and turns them into bounds, and
 * provides a %s formatter that survives a failing toString. toBounds depends on getAnchor
 * returning start coordinates at indexes 0 and 1 and end coordinates at 2 and 3.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.ddf.EscherClientAnchorRecord;

public abstract class EscherAnchors {
    /**
     * When W() returns 24, the values come from the bytes of a0() rather than the fields g, f, h
     * and i; getInt throws IndexOutOfBoundsException if those bytes number fewer than 24.
     */
    public static int[] getAnchor(EscherClientAnchorRecord record) {
        if (record.W() == 24) {
            // Long form: four little-endian ints at offsets 8 to 20 of the raw data.
            int[] values = new int[4];
            ByteBuffer buffer = ByteBuffer.wrap(record.a0()).order(ByteOrder.LITTLE_ENDIAN);
            values[0] = buffer.getInt(8);
            values[1] = buffer.getInt(12);
            values[2] = buffer.getInt(16);
            values[3] = buffer.getInt(20);
            return values;
        }
        return new int[]{record.g, record.f, record.h, record.i};
    }

    /**
     * Returns x, y, width and height of the anchor divided by 6, or null when the
     * size is negative or any value is out of range.
     */
    public static double[] toBounds(EscherClientAnchorRecord record) {
        int[] anchor = getAnchor(record);
        int left = anchor[0];
        double x = left / 6.0;
        int top = anchor[1];
        double y = top / 6.0;
        // Width and height are end minus start, computed in double so the subtraction cannot
        // overflow int. For example, anchor 60, 120, 660, 420 gives x 10, y 20, width 100 and
        // height 50.
        double width = ((double) anchor[2] - left) / 6.0;
        double height = ((double) anchor[3] - top) / 6.0;
        // A zero width or height still passes, and the far edges x+width and y+height are
        // range-checked as well.
        if (!(width < 0.0) && !(height < 0.0) && !(width > 1E06) && !(height > 1E06) && !(Math.abs(x) > 1E06)
                && !(Math.abs(y) > 1E06) && !(Math.abs(x + width) > 1E06) && !(Math.abs(y + height) > 1E06)) {
            return new double[]{x, y, width, height};
        }
        return null;
    }

    /**
     * Overwrites each argument in the caller's objArr with its string form: null becomes "null",
     * and a throwing toString is logged as a warning and replaced by a <class@hash threw
     * exception> marker.
     */
    public static String lenientFormat(String str, Object... objArr) {
        int argIndex = 0;
        int i = 0;
        int length;
        while (true) {
            length = objArr.length;
            if (i >= length) {
                break;
            }
            Object obj = objArr[i];
            String str2;
            if (obj == null) {
                str2 = "null";
            } else {
                try {
                    str2 = obj.toString();
                } catch (Exception e) {
                    String objectId = StringConcat.concat3(obj.getClass().getName(), "@",
                            Integer.toHexString(System.identityHashCode(obj)));
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(objectId), e);
                    str2 = StringConcat.concat5("<", objectId, " threw ", e.getClass().getName(), ">");
                }
            }
            objArr[i] = str2;
            i++;
        }
        int templateLength = str.length();
        // Reserves 16 extra characters per argument, since length shifted left by 4 is length
        // times 16.
        StringBuilder stringBuilder = new StringBuilder(templateLength + (length << 4));
        int i2 = 0;
        int total;
        while (true) {
            total = objArr.length;
            if (argIndex >= total) {
                break;
            }
            int i3 = str.indexOf("%s", i2);
            if (i3 == -1) {
                break;
            }
            stringBuilder.append(str, i2, i3);
            stringBuilder.append(objArr[argIndex]);
            argIndex++;
            i2 = i3 + 2;
        }
        stringBuilder.append(str, i2, str.length());
        // Leftover arguments go in square brackets, so "a %s" with 1 and 2 gives "a 1 [2]";
        // surplus %s markers stay as literal text.
        if (argIndex < total) {
            stringBuilder.append(" [");
            stringBuilder.append(objArr[argIndex]);
            for (int i4 = argIndex + 1; i4 < objArr.length; i4++) {
                stringBuilder.append(", ");
                stringBuilder.append(objArr[i4]);
            }
            stringBuilder.append(']');
        }
        return stringBuilder.toString();
    }
}

/* juniversalchardet's packed int table; pack puts eight 4-bit values into one int. */
package unnamed;

import org.mozilla.universalchardet.prober.statemachine.PkgInt;

public class BitPacker extends PkgInt {
    public BitPacker(int indexShift, int shiftMask, int bitShift, int unitMask, int[] data) {
        super(indexShift, shiftMask, bitShift, unitMask, data);
    }

    public static int pack(int a, int b, int c, int d, int e, int f, int g, int h) {
        return pack4bits(a, b, c, d, e, f, g, h);
    }
}

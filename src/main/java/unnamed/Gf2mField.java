/*
 * Implements carry-less multiplication, squaring and addition on 239-bit binary polynomials held
 * in four longs, where reduceWide limits the top lane to 47 bits. multiply calls multiplyWide,
 * which splits each operand into 60-bit limbs, combines limb products and limb-sum products from
 * reduce, and repacks them into an eight-lane double-width product. reduceWide then folds that
 * product back to four lanes. square and squareN give reduceWide an eight-lane buffer filled by
 * BitInterleave.expand. Scratch arrays are allocated on each call, so calls share no state.
 */
package unnamed;

/** Arithmetic on binary field elements stored as four 64-bit lanes. */
public abstract class Gf2mField {
    public static final SelectorFunction DEFAULT_FUNCTION = new SelectorFunction((byte) 17);

    /**
     * Adds two eight-lane values by XOR, since addition over GF(2) has no carries; sum may be left
     * or right because each lane is read before it is written.
     */
    public static void addWide(long[] left, long[] right, long[] sum) {
        sum[0] = left[0] ^ right[0];
        sum[1] = left[1] ^ right[1];
        sum[2] = left[2] ^ right[2];
        sum[3] = left[3] ^ right[3];
        sum[4] = left[4] ^ right[4];
        sum[5] = left[5] ^ right[5];
        sum[6] = left[6] ^ right[6];
        sum[7] = left[7] ^ right[7];
    }

    public static void splitLanes(long[] lanes192, long[] outputLanes) {
        long l0 = lanes192[0];
        long l1 = lanes192[1];
        long l2 = lanes192[2];
        long l3 = lanes192[3];

        // The 60-bit mask makes the limbs start at bits 0, 60, 120 and 180 of the input; the last
        // limb is not masked and holds everything from bit 180 up.
        outputLanes[0] = 1152921504606846975L & l0;
        outputLanes[1] = (l0 >>> 60 ^ l1 << 4) & 1152921504606846975L;
        outputLanes[2] = (l1 >>> 56 ^ l2 << 8) & 1152921504606846975L;
        outputLanes[3] = l2 >>> 52 ^ l3 << 12;
    }

    public static void multiplyWide(long[] lanes192_a, long[] lanes192_b, long[] outputLanes) {
        long[] splitA = new long[4];
        long[] splitB = new long[4];
        splitLanes(lanes192_a, splitA);
        splitLanes(lanes192_b, splitB);
        long[] lookupTable = new long[8];
        // reduce XORs into its target, so outputLanes must hold eight zeroed lanes; lookupTable[0]
        // is never written and stays zero, as reduce needs.
        reduce(lookupTable, splitA[0], splitB[0], outputLanes, 0);
        reduce(lookupTable, splitA[1], splitB[1], outputLanes, 1);
        reduce(lookupTable, splitA[2], splitB[2], outputLanes, 2);
        reduce(lookupTable, splitA[3], splitB[3], outputLanes, 3);
        for (int i = 5; i > 0; i--) {
            outputLanes[i] = outputLanes[i] ^ outputLanes[i - 1];
        }
        reduce(lookupTable, splitA[0] ^ splitA[1], splitB[0] ^ splitB[1], outputLanes, 1);
        reduce(lookupTable, splitA[2] ^ splitA[3], splitB[2] ^ splitB[3], outputLanes, 3);
        for (int i2 = 7; i2 > 1; i2--) {
            outputLanes[i2] = outputLanes[i2] ^ outputLanes[i2 - 2];
        }
        long a0 = splitA[0] ^ splitA[2];
        long a1 = splitA[1] ^ splitA[3];
        long b0 = splitB[0] ^ splitB[2];
        long b1 = splitB[1];
        long b2 = splitB[3] ^ b1;
        reduce(lookupTable, a0 ^ a1, b0 ^ b2, outputLanes, 3);
        long[] temporaryLanes = new long[3];
        reduce(lookupTable, a0, b0, temporaryLanes, 0);
        reduce(lookupTable, a1, b2, temporaryLanes, 1);
        long t0 = temporaryLanes[0];
        long t1 = temporaryLanes[1];
        long t2 = temporaryLanes[2];
        outputLanes[2] = outputLanes[2] ^ t0;
        outputLanes[3] = outputLanes[3] ^ (t0 ^ t1);
        outputLanes[4] = outputLanes[4] ^ (t1 ^ t2);
        outputLanes[5] = outputLanes[5] ^ t2;
        long s0 = outputLanes[0];
        long s1 = outputLanes[1];
        long s6 = outputLanes[6];
        long s7 = outputLanes[7];
        // Repacks the 60-bit limbs into 64-bit lanes: limb k starts at bit 60k, so lane 1 is limb
        // 1 shifted right by 4 plus limb 2 shifted left by 56, and each later lane moves both
        // shifts by 4 more.
        outputLanes[0] = (s1 << 60) ^ s0;
        outputLanes[1] = (outputLanes[2] << 56) ^ (s1 >>> 4);
        outputLanes[2] = (outputLanes[3] << 52) ^ (outputLanes[2] >>> 8);
        outputLanes[3] = (outputLanes[4] << 48) ^ (outputLanes[3] >>> 12);
        outputLanes[4] = (outputLanes[5] << 44) ^ (outputLanes[4] >>> 16);
        outputLanes[5] = (s6 << 40) ^ (outputLanes[5] >>> 20);
        outputLanes[6] = (s7 << 36) ^ (s6 >>> 24);
        outputLanes[7] = s7 >>> 28;
    }

    /**
     * XORs the carry-less product of the 60-bit values u and v into z[zOff] (low 60 bits) and
     * z[zOff + 1] (the rest). p is filled with v times each 3-bit pattern and p[0] must be zero. u
     * is read six bits at a time, using two lookups per chunk; -s as a shift count means 64 - s.
     */
    public static void reduce(long[] p, long u, long v, long[] z, int zOff) {
        p[1] = v;
        p[2] = v << 1;
        p[3] = p[2] ^ v;
        p[4] = v << 2;
        p[5] = p[4] ^ v;
        p[6] = p[3] << 1;
        p[7] = p[6] ^ v;
        int u0 = (int) u;
        long low = p[u0 & 7] ^ (p[(u0 >>> 3) & 7] << 3);
        int s = 54;
        long high = 0;
        do {
            int u2 = (int) (u >>> s);
            long ulp = p[u2 & 7] ^ (p[(u2 >>> 3) & 7] << 3);
            low ^= ulp << s;
            high ^= ulp >>> (-s);
            s -= 6;
        } while (s > 0);
        z[zOff] = z[zOff] ^ (1152921504606846975L & low);
        // (v << 4) >> 63 is all ones only when bit 59 of v is set; it then adds u's bits 5, 11, 17
        // and so on up to 59, making up for table bits that the 64-bit shifts drop.
        z[zOff + 1] = z[zOff + 1] ^ ((low >>> 60) ^ ((high ^ ((u & 0x820820820820820L & ((v << 4) >> 63)) >>> 5)) << 4));
    }

    public static void multiply(long[] lanes192_a, long[] lanes192_b, long[] outputLanes) {
        long[] wideLanes = new long[8];
        multiplyWide(lanes192_a, lanes192_b, wideLanes);
        reduceWide(wideLanes, outputLanes);
    }

    public static void reduceWide(long[] input, long[] output) {
        long u0 = input[0];
        long u1 = input[1];
        long u2 = input[2];
        long u3 = input[3];
        long u4 = input[4];
        long u5 = input[5];
        long u6 = input[6];
        long u7 = input[7];
        long r6 = u6 ^ (u7 >>> 17);
        long r5 = u5 ^ (u7 << 47) ^ (r6 >>> 17);
        long r4 = u4 ^ (u7 >>> 47) ^ (r6 << 47) ^ (r5 >>> 17);
        long r3 = u3 ^ (u7 << 17) ^ (r6 >>> 47) ^ (r5 << 47) ^ (r4 >>> 17);
        // carry is lane 3 from bit 239 up. It is XORed in at bit 0 and, through lane 2 shifted by
        // 30, at bit 158. The mask then keeps 47 bits of lane 3.
        long carry = r3 >>> 47;
        output[0] = u0 ^ (r4 << 17) ^ carry;
        output[1] = u1 ^ (r5 << 17) ^ (r4 >>> 47);
        output[2] = u2 ^ (r6 << 17) ^ (r5 >>> 47) ^ (r4 << 47) ^ (carry << 30);
        output[3] = r3 & 140737488355327L;
    }

    public static void square(long[] input, long[] output) {
        long[] temporaryLanes = new long[8];
        BitInterleave.expand(input, temporaryLanes, 4);
        reduceWide(temporaryLanes, output);
    }

    /**
     * The do-while always squares at least once, even with squarings of 0 or less. With 3, expand
     * and reduceWide run three times, and each later round expands the previous output.
     */
    public static void squareN(long[] input, long[] output, int squarings) {
        long[] temporaryLanes = new long[8];
        BitInterleave.expand(input, temporaryLanes, 4);
        do {
            reduceWide(temporaryLanes, output);
            squarings--;
            if (squarings > 0) {
                BitInterleave.expand(output, temporaryLanes, 4);
            } else {
                return;
            }
        } while (squarings > 0);
    }
}

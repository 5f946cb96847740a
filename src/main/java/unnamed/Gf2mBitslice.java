/*
 * Carry-less arithmetic on 9-word binary polynomials, with word i holding bits 64i to 64i+63,
 * reduced modulo the degree-571 polynomial named at reduce. Multiplication first writes an
 * unreduced 18-word product into a zeroed buffer. multiplyWordwise builds it from pairwise 64-bit
 * carry-less products, and multiplyTableAndReduce builds it from a 288-word nibble table made by
 * rotateAndReduce. reduce then folds the product back to 9 words with bits 571 and up cleared. The
 * instance side is a separate small appender over a StringBuilder whose mode, chosen in of,
 * decides how appends and toString behave.
 */
package unnamed;

import java.io.IOException;

public final class Gf2mBitslice {
    /**
     * Nine words, the same width as one field element.
     */
    public static final long[] ROUND_CONSTANTS = {
        3161836309350906777L, -7642453882179322845L, -3821226941089661423L, 7312758566309945096L,
        -556661012383879292L, 8945041530681231562L, -4750851271514160027L, 6847946401097695794L,
        541669439031730457L,
    };

    public final byte mode;
    public final StringBuilder builder;

    public Gf2mBitslice(StringBuilder builder, byte mode) {
        this.mode = mode;
        this.builder = builder;
    }

    /**
     * All three arrays need at least 9 words, and out may be the same array as x or y because each
     * word is read before it is written.
     */
    public static void xor(long[] x, long[] y, long[] out) {
        for (int i = 0; i < 9; i++) {
            out[i] = x[i] ^ y[i];
        }
    }

    /**
     * Adds instead of overwriting, which lets multiplyTableAndReduce add two table blocks at a
     * word offset in out.
     */
    public static void xorBlockInto(long[] x, int xIdx, long[] y, int yIdx, long[] out, int outIdx) {
        for (int i = 0; i < 9; i++) {
            out[outIdx + i] ^= x[xIdx + i] ^ y[yIdx + i];
        }
    }

    public static void xorAccumulate(long[] x, long[] y, long[] out) {
        for (int i = 0; i < 9; i++) {
            out[i] ^= x[i] ^ y[i];
        }
    }

    /**
     * Same as xor, but over the 18-word width of an unreduced product.
     */
    public static void xorWide(long[] x, long[] y, long[] out) {
        for (int i = 0; i < 18; i++) {
            out[i] = x[i] ^ y[i];
        }
    }

    /**
     * Inputs need 9 words, and out needs 18 words and must start zeroed, because every product is
     * XORed into it. temp is the 16-entry nibble table that every carrylessMul8 call rebuilds.
     */
    public static void multiplyWordwise(long[] x, long[] y, long[] out) {
        long[] temp = new long[16];
        // The diagonal products x[i]*y[i] land in words 2i and 2i+1.
        for (int i = 0; i < 9; i++) {
            carrylessMul8(temp, x[i], y[i], out, i << 1);
        }
        
        // Combine the diagonal word products before adding the cross terms
        long z0 = out[0];
        long z1 = out[1];
        long even1 = out[2] ^ z0;
        long r1 = out[1] = even1 ^ z1;
        long odd1 = z1 ^ out[3];
        long even2 = even1 ^ out[4];
        long r2 = out[2] = even2 ^ odd1;
        long odd2 = odd1 ^ out[5];
        long even3 = even2 ^ out[6];
        long r3 = out[3] = even3 ^ odd2;
        long odd3 = odd2 ^ out[7];
        long even4 = even3 ^ out[8];
        long r4 = out[4] = even4 ^ odd3;
        long odd4 = odd3 ^ out[9];
        long even5 = even4 ^ out[10];
        long r5 = out[5] = even5 ^ odd4;
        long odd5 = odd4 ^ out[11];
        long even6 = even5 ^ out[12];
        long r6 = out[6] = even6 ^ odd5;
        long odd6 = odd5 ^ out[13];
        long even7 = even6 ^ out[14];
        long r7 = out[7] = even7 ^ odd6;
        long odd7 = odd6 ^ out[15];
        long even8 = even7 ^ out[16];
        long r8 = out[8] = even8 ^ odd7;
        long top = even8 ^ (odd7 ^ out[17]);
        out[9] = z0 ^ top;
        out[10] = r1 ^ top;
        out[11] = r2 ^ top;
        out[12] = r3 ^ top;
        out[13] = r4 ^ top;
        out[14] = r5 ^ top;
        out[15] = r6 ^ top;
        out[16] = r7 ^ top;
        out[17] = r8 ^ top;
        
        // All 36 pairs i<j appear once, each adding (xi^xj)(yi^yj) at word i+j. That product
        // equals xi*yj ^ xj*yi ^ xi*yi ^ xj*yj, and the diagonal folding above supplies the
        // matching xi*yi ^ xj*yj sums, so only the cross terms remain.
        carrylessMul8(temp, x[0] ^ x[1], y[0] ^ y[1], out, 1);
        carrylessMul8(temp, x[0] ^ x[2], y[0] ^ y[2], out, 2);
        carrylessMul8(temp, x[0] ^ x[3], y[0] ^ y[3], out, 3);
        carrylessMul8(temp, x[1] ^ x[2], y[1] ^ y[2], out, 3);
        carrylessMul8(temp, x[0] ^ x[4], y[0] ^ y[4], out, 4);
        carrylessMul8(temp, x[1] ^ x[3], y[1] ^ y[3], out, 4);
        carrylessMul8(temp, x[0] ^ x[5], y[0] ^ y[5], out, 5);
        carrylessMul8(temp, x[1] ^ x[4], y[1] ^ y[4], out, 5);
        carrylessMul8(temp, x[2] ^ x[3], y[2] ^ y[3], out, 5);
        carrylessMul8(temp, x[0] ^ x[6], y[0] ^ y[6], out, 6);
        carrylessMul8(temp, x[1] ^ x[5], y[1] ^ y[5], out, 6);
        carrylessMul8(temp, x[2] ^ x[4], y[2] ^ y[4], out, 6);
        carrylessMul8(temp, x[0] ^ x[7], y[0] ^ y[7], out, 7);
        carrylessMul8(temp, x[1] ^ x[6], y[1] ^ y[6], out, 7);
        carrylessMul8(temp, x[2] ^ x[5], y[2] ^ y[5], out, 7);
        carrylessMul8(temp, x[3] ^ x[4], y[3] ^ y[4], out, 7);
        carrylessMul8(temp, x[0] ^ x[8], y[0] ^ y[8], out, 8);
        carrylessMul8(temp, x[1] ^ x[7], y[1] ^ y[7], out, 8);
        carrylessMul8(temp, x[2] ^ x[6], y[2] ^ y[6], out, 8);
        carrylessMul8(temp, x[3] ^ x[5], y[3] ^ y[5], out, 8);
        carrylessMul8(temp, x[1] ^ x[8], y[1] ^ y[8], out, 9);
        carrylessMul8(temp, x[2] ^ x[7], y[2] ^ y[7], out, 9);
        carrylessMul8(temp, x[3] ^ x[6], y[3] ^ y[6], out, 9);
        carrylessMul8(temp, x[4] ^ x[5], y[4] ^ y[5], out, 9);
        carrylessMul8(temp, x[2] ^ x[8], y[2] ^ y[8], out, 10);
        carrylessMul8(temp, x[3] ^ x[7], y[3] ^ y[7], out, 10);
        carrylessMul8(temp, x[4] ^ x[6], y[4] ^ y[6], out, 10);
        carrylessMul8(temp, x[3] ^ x[8], y[3] ^ y[8], out, 11);
        carrylessMul8(temp, x[4] ^ x[7], y[4] ^ y[7], out, 11);
        carrylessMul8(temp, x[5] ^ x[6], y[5] ^ y[6], out, 11);
        carrylessMul8(temp, x[4] ^ x[8], y[4] ^ y[8], out, 12);
        carrylessMul8(temp, x[5] ^ x[7], y[5] ^ y[7], out, 12);
        carrylessMul8(temp, x[5] ^ x[8], y[5] ^ y[8], out, 13);
        carrylessMul8(temp, x[6] ^ x[7], y[6] ^ y[7], out, 13);
        carrylessMul8(temp, x[6] ^ x[8], y[6] ^ y[8], out, 14);
        carrylessMul8(temp, x[7] ^ x[8], y[7] ^ y[8], out, 15);
    }

    /**
     * Leaves an unreduced 18-word product in out, which must start zeroed. y is not a field
     * element but the 288-word table of 32 nine-word blocks that rotateAndReduce builds, indexed
     * by nibble.
     */
    public static void multiplyTableAndReduce(long[] x, long[] y, long[] out) {
        int shift = 56;
        for (int byteOff = 56; byteOff >= 0; byteOff -= 8) {
            // Odd words go first and are written one word low, at i-1. The 8 shifts of this pass
            // plus the 7 of the even pass move a byte at offset b up b+64 bits in total, which
            // lands it back at word i.
            for (int i = 1; i < 9; i += 2) {
                int value = (int) (x[i] >>> byteOff);
                // Block n holds n times the multiplicand, and block 16+n holds that value shifted
                // 4 bits, so each byte costs two block additions.
                xorBlockInto(y, (value & 0x0F) * 9, y, ((value >>> 4 & 0x0F) + 16) * 9, out, i - 1);
            }
            long prev = 0;
            for (int i = 0; i < 16; i++) {
                long tmp = out[i];
                // A shift distance of -8 on a long means 56, so prev's top byte carries into the
                // next word.
                out[i] = tmp << 8 | prev >>> -8;
                prev = tmp;
            }
        }
        for (; shift >= 0; shift -= 8) {
            for (int i = 0; i < 9; i += 2) {
                int value = (int) (x[i] >>> shift);
                xorBlockInto(y, (value & 0x0F) * 9, y, ((value >>> 4 & 0x0F) + 16) * 9, out, i);
            }
            // There is no shift after the lowest byte, since shift 0 is already its final
            // position.
            if (shift > 0) {
                long prev = 0;
                for (int i = 0; i < 18; i++) {
                    long tmp = out[i];
                    out[i] = tmp << 8 | prev >>> -8;
                    prev = tmp;
                }
            }
        }
    }

    /**
     * XORs the 128-bit carry-less product of x and y into out[outIdx] (low word) and out[outIdx+1]
     * (high word). temp[n] becomes n*y truncated to 64 bits, while temp[0] is never written and
     * must stay 0. Example: x=3 and y=5 give temp[3]=(5<<1)^5=15, so the low word gains 15 (binary
     * 101 times 11 is 1111).
     */
    public static void carrylessMul8(long[] temp, long x, long y, long[] out, int outIdx) {
        temp[1] = y;
        long msbCarry = 0;
        long w = y;
        long v = x;

        for (int i = 2; i < 16; i += 2) {
            temp[i] = temp[i >>> 1] << 1;
            temp[i + 1] = temp[i] ^ y;
            v = (v & 0xFEFEFEFEFEFEFEFEL) >>> 1;
            // Restores high-word bits that the 64-bit table entries lose when y is shifted left. w
            // walks y's top bits, and v selects the matching x bits per byte.
            msbCarry ^= (w >> 63) & v;
            w <<= 1;
        }

        int idx = (int) x;
        // The lowest byte has no high-word spill, so it is handled before the loop.
        long result = temp[idx & 0x0F] ^ (temp[idx >>> 4 & 0x0F] << 4);
        int shift = 56;
        do {
            idx = (int) (x >>> shift);
            long lut = temp[idx & 0x0F] ^ (temp[idx >>> 4 & 0x0F] << 4);
            result ^= lut << shift;
            // A negative distance means 64-shift, so this takes the part of lut pushed past bit
            // 63.
            msbCarry ^= lut >>> -shift;
            shift -= 8;
        } while (shift > 0);

        out[outIdx] ^= result;
        out[outIdx + 1] ^= msbCarry;
    }

    public static void square9(long[] in, long[] out) {
        BitInterleave.expand(in, out, 9);
    }

    public static void multiplyAndReduce(long[] x, long[] y, long[] out) {
        long[] work = new long[18];
        multiplyWordwise(x, y, work);
        reduce(work, out);
    }

    /**
     * Adds the unreduced product into an 18-word out, so several products can be summed before a
     * single reduce.
     */
    public static void multiplyAndXor(long[] x, long[] y, long[] out) {
        long[] work = new long[18];
        multiplyWordwise(x, y, work);
        xorWide(out, work, out);
    }

    /**
     * y must be the 288-word table from rotateAndReduce, not a 9-word element.
     */
    public static void multiplyTableAndReduce2(long[] x, long[] y, long[] out) {
        long[] work = new long[18];
        multiplyTableAndReduce(x, y, work);
        reduce(work, out);
    }

    /**
     * Builds the table multiplyTableAndReduce reads. Block n, at words 9n to 9n+8, holds n times
     * the input reduced, for n from 0 to 15. Blocks 16 to 31 hold the same values shifted 4 bits.
     * The input must already be reduced.
     */
    public static long[] rotateAndReduce(long[] in) {
        long[] out = new long[288];
        int pos = 0;
        System.arraycopy(in, 0, out, 9, 9);
        int bottom = 7;
        int d = 0;
        long carry;

        // Each of the seven rounds doubles block k into block 2k and sets block 2k+1 to block 2k
        // XOR block 1. Round one makes blocks 2 and 3, round two makes 4 and 5, and so on up to 14
        // and 15.
        while (true) {
            // carry is reset before the break, so the final nibble shift starts from zero.
            carry = 0L;
            if (bottom <= 0) {
                break;
            }
            int mid = d + 18;
            int top = mid >>> 1;
            int k = 0;
            while (k < 9) {
                long value = out[top + k];
                out[mid + k] = value << 1 | carry >>> 63;
                k++;
                carry = value;
            }

            int last = d + 26;
            long value = out[last];
            // Doubling a reduced value can only set bit 571, which is bit 59 of the block's last
            // word. That bit is folded back as 1+x^2+x^5+x^10.
            long reduction = value >>> 59;
            out[mid] ^= reduction << 2 ^ reduction ^ reduction << 5 ^ reduction << 10;
            out[last] = value & 0x07FFFFFFFFFFFFFFL;
            d += 27;

            for (int i = 0; i < 9; i++) {
                out[d + i] = out[9 + i] ^ out[mid + i];
            }
            bottom--;
            d = mid;
        }

        // Shifting all 144 words by 4 fills blocks 16 to 31. These stay unreduced at no more than
        // 575 bits, which still fit in 9 words.
        while (pos < 144) {
            long value = out[pos];
            out[144 + pos] = value << 4 | carry >>> -4;
            pos++;
            carry = value;
        }

        return out;
    }

    // Reduces an 18-word product to 9 words modulo x^571 + x^10 + x^5 + x^2 + 1
    public static void reduce(long[] in, long[] out) {
        long mid = in[9];
        long top = in[17];
        // Bit 64i+k with i of 9 or more reduces to x^(64(i-9)+5+k) times 1+x^2+x^5+x^10. So word w
        // adds w<<5, <<7, <<10 and <<15 to word i-9, and w>>>59, >>>57, >>>54 and >>>49 to word
        // i-8. Word 17 feeds word 9, so word 9 is combined with it first, into tmp.
        long tmp = mid ^ top >>> 59 ^ top >>> 57 ^ top >>> 54 ^ top >>> 49;
        long hi = in[8] ^ top << 5 ^ top << 7 ^ top << 10 ^ top << 15;

        // Runs from the top down, so hi, the spill into the next lower word, is ready when that
        // word is written.
        for (int i = 16; i >= 10; i--) {
            long w = in[i];
            out[i - 8] = hi ^ w >>> 59 ^ w >>> 57 ^ w >>> 54 ^ w >>> 49;
            hi = in[i - 9] ^ w << 5 ^ w << 7 ^ w << 10 ^ w << 15;
        }

        out[1] = hi ^ tmp >>> 59 ^ tmp >>> 57 ^ tmp >>> 54 ^ tmp >>> 49;
        long lo = in[0] ^ tmp << 5 ^ tmp << 7 ^ tmp << 10 ^ tmp << 15;

        // Bits 571 to 575 left in word 8 are folded once more. For example, bit 571 alone becomes
        // 1^x^2^x^5^x^10, adding 0x425 to out[0].
        long last = out[8];
        long overflow = last >>> 59;
        out[0] = lo ^ overflow ^ overflow << 2 ^ overflow << 5 ^ overflow << 10;
        out[8] = last & 0x07FFFFFFFFFFFFFFL;
    }

    public static void squareAndReduce(long[] in, long[] out) {
        long[] tmp = new long[18];
        square9(in, tmp);
        reduce(tmp, out);
    }

    /**
     * Squares count times, reducing after each square. A count of 0 or less still squares once,
     * because the first square and reduce run before the test.
     */
    public static void squareRepeated(long[] in, long[] out, int count) {
        long[] tmp = new long[18];
        square9(in, tmp);
        
        for (reduce(tmp, out), count--; count > 0; reduce(tmp, out), count--) {
            square9(out, tmp);
        }
    }

    /**
     * A non-null builder gives mode 1, which appends directly and lets toString return the text. A
     * null builder gives mode 0.
     */
    public static Gf2mBitslice of(StringBuilder builder) {
        return builder != null ? new Gf2mBitslice(builder, (byte) 1) : new Gf2mBitslice(builder, (byte) 0);
    }

    public Gf2mBitslice appendChar(char ch) {
        switch (mode) {
            case 0:
                // Mode 0 appends through Appendable and rethrows any IOException unchecked as
                // IoRuntimeException.
                try {
                    ((Appendable) builder).append(ch);
                    return this;
                } catch (IOException e) {
                    throw new IoRuntimeException(e, (byte) 10);
                }
            default:
                builder.append(ch);
                return this;
        }
    }

    public Gf2mBitslice appendSequence(CharSequence csq) {
        switch (mode) {
            case 0:
                try {
                    ((Appendable) builder).append(csq);
                    return this;
                } catch (IOException e) {
                    throw new IoRuntimeException(e, (byte) 10);
                }
            default:
                builder.append(csq);
                return this;
        }
    }

    @Override
    public String toString() {
        // Only mode 1 returns the built text; every other mode returns Object's default form.
        switch (mode) {
            case 1:
                return builder.toString();
            default:
                return super.toString();
        }
    }
}

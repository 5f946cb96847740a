/*
 * Arithmetic on binary-polynomial field elements held in four 64-bit words, with the top word kept
 * to 41 bits, so 233 bits in all. Addition is word-wise XOR over eight-word values. Multiplication
 * forms an eight-word carry-less product, and reduce folds it back to four words. multiplyExt
 * splits each operand into 59-bit limbs, multiplies limb pairs with multiplyLimb's small lookup
 * table, and combines them Karatsuba-style before repacking into 64-bit words. Squaring reduces
 * the eight-word form produced by BitInterleave.expand.
 */
package unnamed;

public abstract class GaloisField128 {

   public static final ByteValue DEFAULT_VALUE = new ByteValue((byte)16);


   /**
    * Adding binary polynomials has no carries, so each word is a plain XOR; z may be the same
    * array as x or y, because each index reads only its own inputs.
    */
   public static void add(long[] x, long[] y, long[] z) {
      z[0] = x[0] ^ y[0];
      z[1] = x[1] ^ y[1];
      z[2] = y[2] ^ x[2];
      z[3] = x[3] ^ y[3];
      z[4] = y[4] ^ x[4];
      z[5] = x[5] ^ y[5];
      z[6] = x[6] ^ y[6];
      z[7] = x[7] ^ y[7];
   }

   // Splits four 64-bit words into 59-bit limbs
   public static void toLimbs(long[] x, long[] z) {
      long x0 = x[0];
      long x1 = x[1];
      long x2 = x[2];
      long x3 = x[3];
      z[0] = x0 & 0x7ffffffffffffffL;
      z[1] = (x0 >>> 59 ^ x1 << 5) & 0x7ffffffffffffffL;
      z[2] = (x1 >>> 54 ^ x2 << 10) & 0x7ffffffffffffffL;
      // z[3] carries bits 177 and up without a mask; for a 233-bit input that is at most 56 bits.
      z[3] = x2 >>> 49 ^ x3 << 15;
   }

   /**
    * zz must be eight words of zeros, because every limb product is XORed into it; it receives the
    * unreduced product of up to 465 bits in 64-bit words.
    */
   public static void multiplyExt(long[] x, long[] y, long[] zz) {
      long[] a = new long[4];
      long[] b = new long[4];
      toLimbs(x, a);
      toLimbs(y, b);
      long[] table = new long[8];
      multiplyLimb(table, a[0], b[0], zz, 0);
      multiplyLimb(table, a[1], b[1], zz, 1);
      multiplyLimb(table, a[2], b[2], zz, 2);
      multiplyLimb(table, a[3], b[3], zz, 3);

      int index;
      // Going downward means each column absorbs the old value of the one below, so a
      // one-limb-shifted copy of the diagonal products is XORed in, not a running prefix.
      for(index = 5; index > 0; --index) {
         zz[index] ^= zz[index - 1];
      }

      multiplyLimb(table, a[0] ^ a[1], b[0] ^ b[1], zz, 1);
      multiplyLimb(table, a[2] ^ a[3], b[2] ^ b[3], zz, 3);

      // The same step at a two-limb distance combines the two half-products before the product of
      // the halves' sums is XORed in at column 3.
      for(index = 7; index > 1; --index) {
         zz[index] ^= zz[index - 2];
      }

      long a02 = a[0] ^ a[2];
      long a13 = a[1] ^ a[3];
      long b02 = b[0] ^ b[2];
      long b13 = b[1] ^ b[3];
      multiplyLimb(table, a02 ^ a13, b02 ^ b13, zz, 3);
      long[] middle = new long[3];
      multiplyLimb(table, a02, b02, middle, 0);
      multiplyLimb(table, a13, b13, middle, 1);
      long m0 = middle[0];
      long m1 = middle[1];
      long m2 = middle[2];
      long z2 = zz[2] ^ m0;
      zz[2] = z2;
      long z3 = zz[3] ^ (m0 ^ m1);
      zz[3] = z3;
      long z4 = zz[4] ^ (m1 ^ m2);
      zz[4] = z4;
      long z5 = zz[5] ^ m2;
      zz[5] = z5;
      long z0 = zz[0];
      long z1 = zz[1];
      long z6 = zz[6];
      long z7 = zz[7];
      // Repacks the eight 59-bit columns into 64-bit words; column i starts at bit 59*i, so word 1
      // takes column 1 from its bit 5 on, plus column 2 shifted up to bit 54.
      zz[0] = z0 ^ z1 << 59;
      zz[1] = z1 >>> 5 ^ z2 << 54;
      zz[2] = z2 >>> 10 ^ z3 << 49;
      zz[3] = z3 >>> 15 ^ z4 << 44;
      zz[4] = z4 >>> 20 ^ z5 << 39;
      zz[5] = z5 >>> 25 ^ z6 << 34;
      zz[6] = z6 >>> 30 ^ z7 << 29;
      zz[7] = z7 >>> 35;
   }

   /**
    * Carry-less product of two 59-bit limbs, XORed into z[offset] (the low 59 bits) and
    * z[offset+1] (the remaining bits, up to 58).
    */
   public static void multiplyLimb(long[] table, long x, long y, long[] z, int offset) {
      // table[k] holds y times the 3-bit polynomial k, for example table[3] = (y<<1)^y and
      // table[6] = table[3]<<1; table[0] is never written and stays 0 from the caller's fresh
      // array.
      table[1] = y;
      table[2] = y << 1;
      table[3] = table[2] ^ y;
      table[4] = y << 2;
      table[5] = table[4] ^ y;
      table[6] = table[3] << 1;
      table[7] = table[6] ^ y;
      int bits = (int)x;
      // The lowest 6 bits of x are handled first as two 3-bit lookups; the loop then takes 6-bit
      // chunks at shifts 54, 48, ..., 6, and >>> -shift moves the bits that pass bit 63 into high,
      // since a long shift by -shift is a shift by 64 - shift.
      long low = table[bits & 7] ^ table[bits >>> 3 & 7] << 3;
      long high = 0L;
      int shift = 54;

      do {
         bits = (int)(x >>> shift);
         long product = table[bits & 7] ^ table[bits >>> 3 & 7] << 3;
         low ^= product << shift;
         high ^= product >>> -shift;
         shift -= 6;
      } while(shift > 0);

      z[offset] ^= 0x7ffffffffffffffL & low;
      z[offset + 1] ^= low >>> 59 ^ high << 5;
   }

   public static void multiply(long[] x, long[] y, long[] z) {
      long[] tt = new long[8];
      multiplyExt(x, y, tt);
      reduce(tt, z);
   }

   /**
    * Folds an eight-word product back to four words, masking the top word to 41 bits; bits from
    * 233 up are XORed back in lower down, and the last carry, r3 >>> 41, lands at bit 0 and at bit
    * 74.
    */
   public static void reduce(long[] xx, long[] z) {
      long x0 = xx[0];
      long x1 = xx[1];
      long x2 = xx[2];
      long x3 = xx[3];
      long x4 = xx[4];
      long x5 = xx[5];
      long x6 = xx[6];
      long x7 = xx[7];
      long r5 = x5 ^ x7 >>> 31;
      long r4 = x4 ^ (x7 >>> 41 ^ x7 << 33) ^ x6 >>> 31;
      long r3 = x3 ^ x7 << 23 ^ (x6 >>> 41 ^ x6 << 33) ^ r5 >>> 31;
      long carry = r3 >>> 41;
      z[0] = x0 ^ r4 << 23 ^ carry;
      z[1] = x1 ^ r5 << 23 ^ (r4 >>> 41 ^ r4 << 33) ^ carry << 10;
      z[2] = x2 ^ x6 << 23 ^ (r5 >>> 41 ^ r5 << 33) ^ r4 >>> 31;
      z[3] = r3 & 0x1ffffffffffL;
   }

   public static void square(long[] x, long[] z) {
      long[] tt = new long[8];
      BitInterleave.expand(x, tt, 4);
      reduce(tt, z);
   }

   /**
    * Squares x count times in a row; the do-while runs reduce before testing count, so a count of
    * 0 or less still squares once.
    */
   public static void squareN(long[] x, long[] z, int count) {
      long[] tt = new long[8];
      BitInterleave.expand(x, tt, 4);

      do {
         reduce(tt, z);
         --count;
         if(count <= 0) {
            break;
         }

         BitInterleave.expand(z, tt, 4);
      } while(true);

   }
}

/*
 * Arithmetic on binary polynomials held as four 64-bit words, at most 193 bits wide because reduce
 * keeps only bit 0 of the top word. multiply splits both inputs into 49-bit limbs, forms
 * carry-less limb products through mulWordAccumulate, combines them in multiplyWide (reusing XOR
 * sums of limbs to save products), then folds the wide result with reduce; squaring spreads bits
 * with squareWide instead and then reduces.
 */
package unnamed;

public abstract class BinaryFieldMath {
  public static final Dispatcher dispatcher = new Dispatcher((byte) 15);

  /**
   * Adds two wide values word by word over seven words, so all three arrays need at least seven
   * entries.
   */
  public static void xor(long[] jArr, long[] jArr2, long[] jArr3) {
    jArr3[0] = jArr[0] ^ jArr2[0];
    jArr3[1] = jArr[1] ^ jArr2[1];
    jArr3[2] = jArr[2] ^ jArr2[2];
    jArr3[3] = jArr[3] ^ jArr2[3];
    jArr3[4] = jArr[4] ^ jArr2[4];
    jArr3[5] = jArr[5] ^ jArr2[5];
    jArr3[6] = jArr[6] ^ jArr2[6];
  }

  // Splits four 64-bit words into 49-bit limbs.
  public static void splitLimbs(long[] jArr, long[] jArr2) {
    long j = jArr[0];
    long j2 = jArr[1];
    long j3 = jArr[2];
    long j4 = jArr[3];
    jArr2[0] = j & 0x1ffffffffffffL;
    jArr2[1] = ((j >>> 49) ^ (j2 << 15)) & 0x1ffffffffffffL;
    jArr2[2] = ((j2 >>> 34) ^ (j3 << 30)) & 0x1ffffffffffffL;
    // Limbs start at bits 0, 49, 98 and 147, and this top limb is not masked to 49 bits.
    jArr2[3] = (j3 >>> 19) ^ (j4 << 45);
  }

  // Carry-less product of two four-word values into an eight-word result.
  public static void multiplyWide(long[] jArr, long[] jArr2, long[] jArr3) {
    // jArr3 must hold eight zeroed words, because limb products are XORed into it rather than
    // stored.
    long[] jArr4 = new long[4];
    long[] jArr5 = new long[4];
    splitLimbs(jArr, jArr4);
    splitLimbs(jArr2, jArr5);
    long[] table = new long[8];
    mulWordAccumulate(table, jArr4[0], jArr5[0], jArr3, 0);
    mulWordAccumulate(table, jArr4[1], jArr5[1], jArr3, 1);
    mulWordAccumulate(table, jArr4[2], jArr5[2], jArr3, 2);
    mulWordAccumulate(table, jArr4[3], jArr5[3], jArr3, 3);
    // Adds each word into the next, top down, so every single-limb product is also counted one
    // position higher, as the recombination of the halves needs.
    for (int i = 5; i > 0; i--) {
      jArr3[i] ^= jArr3[i - 1];
    }
    mulWordAccumulate(table, jArr4[0] ^ jArr4[1], jArr5[0] ^ jArr5[1], jArr3, 1);
    mulWordAccumulate(table, jArr4[2] ^ jArr4[3], jArr5[2] ^ jArr5[3], jArr3, 3);
    for (int i2 = 7; i2 > 1; i2--) {
      jArr3[i2] ^= jArr3[i2 - 2];
    }
    long j = jArr4[0] ^ jArr4[2];
    long j2 = jArr4[1] ^ jArr4[3];
    long j3 = jArr5[0] ^ jArr5[2];
    long j4 = jArr5[3] ^ jArr5[1];
    mulWordAccumulate(table, j ^ j2, j3 ^ j4, jArr3, 3);
    long[] jArr6 = new long[3];
    mulWordAccumulate(table, j, j3, jArr6, 0);
    mulWordAccumulate(table, j2, j4, jArr6, 1);
    long j5 = jArr6[0];
    long j6 = jArr6[1];
    long j7 = jArr6[2];
    long j8 = jArr3[2] ^ j5;
    jArr3[2] = j8;
    long j9 = jArr3[3] ^ (j5 ^ j6);
    jArr3[3] = j9;
    long j10 = jArr3[4] ^ (j6 ^ j7);
    jArr3[4] = j10;
    long j11 = jArr3[5] ^ j7;
    jArr3[5] = j11;
    long j12 = jArr3[0];
    long j13 = jArr3[1];
    long j14 = jArr3[6];
    long j15 = jArr3[7];
    // Repacks values spaced 49 bits apart into 64-bit words; position 1 starts at bit 49, so its
    // low 15 bits fill the top of word 0.
    jArr3[0] = j12 ^ (j13 << 49);
    jArr3[1] = (j13 >>> 15) ^ (j8 << 34);
    jArr3[2] = (j8 >>> 30) ^ (j9 << 19);
    jArr3[3] = (j9 >>> 45) ^ (j10 << 4) ^ (j11 << 53);
    jArr3[4] = (j10 >>> 60) ^ (j14 << 38) ^ (j11 >>> 11);
    jArr3[5] = (j14 >>> 26) ^ (j15 << 23);
    jArr3[6] = j15 >>> 41;
    jArr3[7] = 0L;
  }

  // Multiplies two limbs and XORs the two-word result into jArr at index i.
  public static void mulWordAccumulate(long[] table, long j, long j2, long[] jArr, int i) {
    // Builds the eight carry-less multiples of j2 by every 3-bit pattern, so j can be consumed
    // three bits at a time.
    table[1] = j2;
    table[2] = j2 << 1;
    table[3] = table[2] ^ j2;
    table[4] = j2 << 2;
    table[5] = table[4] ^ j2;
    table[6] = table[3] << 1;
    table[7] = table[6] ^ j2;
    int i2 = (int) j;
    long j3 = table[i2 & 7] ^ (table[(i2 >>> 3) & 7] << 3);
    long j4 = 0L;
    // Bits 0 to 5 are handled above, and the loop takes 15-bit chunks at shifts 36, 21 and 6, so j
    // may be up to 51 bits wide.
    int i3 = 36;
    do {
      int i4 = (int) (j >>> i3);
      long j5 = table[i4 & 7] ^ (table[(i4 >>> 3) & 7] << 3) ^ (table[(i4 >>> 6) & 7] << 6)
          ^ (table[(i4 >>> 9) & 7] << 9) ^ (table[(i4 >>> 12) & 7] << 12);
      j3 ^= j5 << i3;
      // Shifting right by -i3 equals shifting by 64 - i3, so the bits pushed past bit 63 move into
      // the high word.
      j4 ^= j5 >>> -i3;
      i3 -= 15;
    } while (i3 > 0);
    jArr[i] ^= 0x1ffffffffffffL & j3;
    jArr[i + 1] ^= (j3 >>> 49) ^ (j4 << 15);
  }

  public static void squareWide(long[] jArr, long[] jArr2) {
    BitInterleave.spreadBits(jArr, jArr2, 3);
    // Bit 192 squares to bit 384, which is bit 0 of word 6.
    jArr2[6] = jArr[3] & 1L;
  }

  public static void multiply(long[] jArr, long[] jArr2, long[] jArr3) {
    // A new array starts zeroed, which multiplyWide requires.
    long[] jArr4 = new long[8];
    multiplyWide(jArr, jArr2, jArr4);
    reduce(jArr4, jArr3);
  }

  // Folds a seven-word value back into four words.
  public static void reduce(long[] jArr, long[] jArr2) {
    long j = jArr[0];
    long j2 = jArr[1];
    long j3 = jArr[2];
    long j4 = jArr[3];
    long j5 = jArr[4];
    long j6 = jArr[5];
    long j7 = jArr[6];
    long j8 = j5 ^ (j7 >>> 50);
    long j9 = j4 ^ ((j7 >>> 1) ^ (j7 << 14)) ^ (j6 >>> 50);
    long j10 = j9 >>> 1;
    jArr2[0] = j ^ (j8 << 63) ^ j10 ^ (j10 << 15);
    jArr2[1] = j2 ^ (j6 << 63) ^ ((j8 >>> 1) ^ (j8 << 14)) ^ (j9 >>> 50);
    jArr2[2] = j3 ^ (j7 << 63) ^ ((j6 >>> 1) ^ (j6 << 14)) ^ (j8 >>> 50);
    jArr2[3] = j9 & 1L;
  }

  // Squares the value i times in a row.
  public static void squareN(long[] jArr, long[] jArr2, int i) {
    long[] jArr3 = new long[8];
    squareWide(jArr, jArr3);
    while (true) {
      reduce(jArr3, jArr2);
      // The count is checked only after the first square, so an i of zero or less still squares
      // once; jArr2 may be the same array as jArr, since jArr is read before anything is written.
      if (--i <= 0) {
        return;
      }
      squareWide(jArr2, jArr3);
    }
  }
}

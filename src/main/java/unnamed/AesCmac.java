/*
 * Builds an AES-CMAC pseudo-random function from a key, and also does modular arithmetic on
 * 192-bit numbers kept as six 32-bit words, least significant first. create checks the key and,
 * outside FIPS mode, returns either the built-in CmacPrf alone or that prf paired with a Conscrypt
 * Mac when that provider offers AESCMAC. The arithmetic methods share the modulus LIMBS_A, whose
 * words give 2^192 − 2^64 − 1. Products and squares are built in 12 words and folded back by
 * reduce, and results are brought under the modulus by increment.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCmac implements PseudoRandomFunction {
    public static final int[] LIMBS_A = {-1, -1, -2, -1, -1, -1};
    public static final int[] LIMBS_B = {1, 0, 2, 0, 1, 0, -2, -1, -3, -1, -1, -1};
    public static final int[] LIMBS_C = {-1, -1, -3, -1, -2, -1, 1, 0, 2};

    /**
     * Adds 2^64 + 1 in place, as 1 at word 0 and 1 at word 2, with carries. Since that equals
     * 2^192 minus LIMBS_A, a wrap past word 5 leaves x less the modulus.
     */
    public static void increment(int[] x) {
        long sum = (((long) x[0]) & 4294967295L) + 1;
        x[0] = (int) sum;
        sum >>= 32;
        if (sum != 0) {
            sum += ((long) x[1]) & 4294967295L;
            x[1] = (int) sum;
            sum >>= 32;
        }
        sum += 1 + (((long) x[2]) & 4294967295L);
        x[2] = (int) sum;
        if ((sum >> 32) != 0) {
            NatUtil.incrementAt(6, 3, x);
        }
    }

    /**
     * The secret must be a SecretByteArray. Any Throwable from the key check, the cipher or the
     * provider calls is rethrown unchecked by the final catch.
     */
    public static PseudoRandomFunction create(KeyParams keyParams) {
        try {
            KeyMaterial params = keyParams.params;
            CmacPrf prf = new CmacPrf();
            byte[] keyBytes = ((SecretByteArray) params.secret).toByteArray();
            KeySizeValidator.validate(keyBytes.length);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            if (MiscUtils.isNotFipsMode(1)) {
                Cipher cipher = (Cipher) CmacPrf.localCipher.get();
                cipher.init(1, secretKeySpec);
                byte[] zeroBlock = new byte[16];
                byte[] encrypted = cipher.doFinal(zeroBlock);
                byte[] doubled = BlockMath.doubleBlock(encrypted);
                BlockMath.doubleBlock(doubled);
                try {
                    Provider provider = SecurityProviders.conscrypt();
                    if (provider == null) {
                        throw new GeneralSecurityException("Conscrypt not available");
                    }
                    // This call only probes: getInstance throws a GeneralSecurityException when
                    // the provider lacks AESCMAC, and the catch then returns the built-in prf
                    // alone.
                    Mac.getInstance("AESCMAC", provider);
                    ProviderCmac providerCmac = new ProviderCmac(((SecretByteArray) params.secret).toByteArray(), provider);
                    return new PrfPair(prf, providerCmac, (byte) 18);
                } catch (GeneralSecurityException e) {
                    return prf;
                }
            }
            AppLogger.fail("Can not use AES-CMAC in FIPS-mode.");
            throw null;
        } catch (Throwable thrown) {
            // The throw keyword satisfies the compiler's flow check, while sneakyThrow itself
            // raises the original Throwable unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    public static void multiplyMod(int[] x, int[] y, int[] result) {
        int[] product = new int[12];
        ElementSelector.multiply(x, y, product);
        reduce(product, result);
    }

    // Folds a 12-word product back into six words modulo LIMBS_A.
    public static void reduce(int[] ext, int[] result) {
        // Uses 2^192 ≡ 2^64 + 1 modulo LIMBS_A. The high 64-bit pairs h0 = words 6–7, h1 = words
        // 8–9 and h2 = words 10–11 fold to h0+h2 at words 0–1, h0+h1+h2 at words 2–3 and h1+h2 at
        // words 4–5. Example: ext holding only ext[6] = 1, i.e. 2^192, gives {1, 0, 1, 0, 0, 0}.
        long x6 = ((long) ext[6]) & 4294967295L;
        long x7 = ((long) ext[7]) & 4294967295L;
        long x8 = ((long) ext[8]) & 4294967295L;
        long x9 = ((long) ext[9]) & 4294967295L;
        long x10 = ((long) ext[10]) & 4294967295L;
        long x11 = ((long) ext[11]) & 4294967295L;
        long t0 = x10 + x6;
        long t1 = x11 + x7;
        long acc0 = (((long) ext[0]) & 4294967295L) + t0;
        int low0 = (int) acc0;
        long acc1 = (((long) ext[1]) & 4294967295L) + t1 + (acc0 >> 32);
        int low1 = result[1] = (int) acc1;
        long t2 = t0 + x8;
        long t3 = t1 + x9;
        long acc2 = (((long) ext[2]) & 4294967295L) + t2 + (acc1 >> 32);
        long acc3 = (((long) ext[3]) & 4294967295L) + t3 + (acc2 >> 32);
        result[3] = (int) acc3;
        long acc4 = (((long) ext[4]) & 4294967295L) + (t2 - x6) + (acc3 >> 32);
        result[4] = (int) acc4;
        long acc5 = (((long) ext[5]) & 4294967295L) + (t3 - x7) + (acc4 >> 32);
        result[5] = (int) acc5;
        // A carry out of word 5 is worth carry·2^192, so it is added back at words 0 and 2.
        long carry = acc5 >> 32;
        long word2 = (acc2 & 4294967295L) + carry;
        long word0 = carry + (((long) low0) & 4294967295L);
        result[0] = (int) word0;
        long carry0 = word0 >> 32;
        if (carry0 != 0) {
            long word1 = carry0 + (((long) low1) & 4294967295L);
            result[1] = (int) word1;
            word2 += word1 >> 32;
        }
        result[2] = (int) word2;
        // An overflow past word 5, or a value at or above LIMBS_A, costs one subtraction of the
        // modulus. Testing result[5] == -1 first skips the full comparison.
        if (((word2 >> 32) != 0 && NatUtil.incrementAt(6, 3, result) != 0) || (result[5] == -1 && ElementSelector.greaterOrEqual(result, LIMBS_A))) {
            increment(result);
        }
    }

    /**
     * Adds value·2^192 modulo LIMBS_A by adding the unsigned value at word 0 and again at word 2,
     * so from zero, value 1 gives {1, 0, 1, 0, 0, 0}. With value 0, x is still checked against the
     * modulus.
     */
    public static void addInt(int value, int[] x) {
        long carry;
        if (value != 0) {
            long v = value;
            long sum = (((long) x[0]) & 4294967295L) + (v & 4294967295L);
            x[0] = (int) sum;
            sum >>= 32;
            if (sum != 0) {
                sum += ((long) x[1]) & 4294967295L;
                x[1] = (int) sum;
                sum >>= 32;
            }
            carry = sum + (v & 4294967295L) + (((long) x[2]) & 4294967295L);
            x[2] = (int) carry;
            long high = carry >> 32;
            carry = high;
        } else {
            carry = 0L;
        }
        if ((carry != 0 && NatUtil.incrementAt(6, 3, x) != 0) || (x[5] == -1 && ElementSelector.greaterOrEqual(x, LIMBS_A))) {
            increment(x);
        }
    }

    public static void square(int[] x, int[] result) {
        int[] ext = new int[12];
        ElementSelector.square(x, ext);
        reduce(ext, result);
    }

    /**
     * A count of 3 runs square then reduce three times, and a count of 0 or less still squares
     * once.
     */
    public static void squareRepeated(int count, int[] x, int[] result) {
        int[] ext = new int[12];
        ElementSelector.square(x, ext);
        while (true) {
            reduce(ext, result);
            int remaining = count - 1;
            if (remaining <= 0) {
                return;
            }
            ElementSelector.square(result, ext);
            count = remaining;
        }
    }

    /**
     * When ElementSelector.subtract reports a nonzero borrow, subtracting 2^64 + 1 (1 at word 0
     * and 1 at word 2) adds LIMBS_A back modulo 2^192. The arithmetic shift leaves -1 in sum so
     * each borrow moves upward.
     */
    public static void subtractMod(int[] x, int[] y, int[] result) {
        if (ElementSelector.subtract(x, y, result) != 0) {
            long sum = (((long) result[0]) & 4294967295L) - 1;
            result[0] = (int) sum;
            sum >>= 32;
            if (sum != 0) {
                sum += ((long) result[1]) & 4294967295L;
                result[1] = (int) sum;
                sum >>= 32;
            }
            sum = (sum + (((long) result[2]) & 4294967295L)) - 1;
            result[2] = (int) sum;
            if ((sum >> 32) != 0) {
                NatUtil.decrementAt(6, 3, result);
            }
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Holds a 624-word int state for a BitsStreamGenerator subclass and seeds it. The constructor
 * builds five index tables giving, for each state position, the positions at offsets -1, -2, +70,
 * +179 and +449, wrapping modulo 624. It then seeds from the clock. setSeed copies up to 624 seed
 * words and derives the rest from earlier words with a multiply-xor recurrence.
 */
package unnamed;

public abstract class MersenneTwisterRandom extends org.apache.commons.math3.random.BitsStreamGenerator {
    private static final long serialVersionUID = -817701723016583596L;
    /**
     * Number of state words.
     */
    private static final int N = 624;

    public final int[] state;
    public final int[] indexMinus1;
    public final int[] indexMinus2;
    public final int[] indexPlus70;
    public final int[] indexPlus179;
    public final int[] indexPlus449;

    public MersenneTwisterRandom() {
        state = new int[N];
        indexMinus1 = new int[N];
        indexMinus2 = new int[N];
        indexPlus70 = new int[N];
        indexPlus179 = new int[N];
        indexPlus449 = new int[N];
        for (int i = 0; i < N; i++) {
            // N is added before subtracting so the remainder stays non-negative; i = 0 maps to 623
            // here and to 622 in the next table.
            indexMinus1[i] = (i + N - 1) % N;
            indexMinus2[i] = (i + N - 2) % N;
            indexPlus70[i] = (i + 70) % N;
            indexPlus179[i] = (i + 179) % N;
            indexPlus449[i] = (i + 449) % N;
        }
        setSeed(null);
    }

    public final void setSeed(int[] seed) {
        if (seed == null) {
            // Derive a seed from the clock and this instance's identity
            int[] timeSeed = new int[2];
            // The 64-bit sum of clock time and identity hash is split into high and low 32-bit
            // words, which makes a two-word seed.
            long time = System.currentTimeMillis() + System.identityHashCode(this);
            timeSeed[0] = (int) (time >>> 32);
            timeSeed[1] = (int) (time & 0xffffffffL);
            setSeed(timeSeed);
            return;
        }
        // Seeds longer than 624 words are truncated; shorter ones fill only the first seed.length
        // words.
        System.arraycopy(seed, 0, state, 0, seed.length > N ? N : seed.length);
        if (seed.length < N) {
            for (int i = seed.length; i < N; i++) {
                // Each missing word comes from the word seed.length places earlier: xor it with
                // itself shifted right by 30, multiply by 1812433253, add the index, and keep the
                // low 32 bits. With a two-word seed, state[2] comes from state[0].
                long previous = state[i - seed.length];
                state[i] = (int) ((1812433253l * (previous ^ (previous >> 30)) + i) & 0xffffffffL);
            }
        }
    }
}

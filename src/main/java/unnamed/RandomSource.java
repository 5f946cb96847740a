/*
 * Serves doubles and longs from the calling thread's ThreadLocalRandom, so threads do not share
 * one generator.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public abstract class RandomSource extends BaseRandom {

    public RandomSource() {
        super();
    }

    /**
     * Not final, so subclasses can supply another generator.
     */
    public Random currentRandom() {
        return ThreadLocalRandom.current();
    }

    @Override
    public final double nextDouble() {
        return currentRandom().nextDouble();
    }

    @Override
    public final long nextLong() {
        return currentRandom().nextLong();
    }
}

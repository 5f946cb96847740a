/*
 * Key parameters holding a private copy of a seed whose length must equal the parameters'
 * seedLength.
 */
package unnamed;

public final class SeedKeyParams extends BaseKey {
    public final byte[] seed;

    public SeedKeyParams(SeedParams params, byte[] inputSeed) {
        super(params, true);
        if (inputSeed.length != params.seedLength) {
            Log2.fail("'seed_sk' has invalid length");
            throw null;
        }
        this.seed = ByteUtils.copy(inputSeed);
    }
}

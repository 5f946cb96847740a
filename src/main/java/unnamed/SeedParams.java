// Parameters of a seeded key: the length of the key bytes and of the seed.
package unnamed;

public final class SeedParams {
    public final int length;
    public final int seedLength;

    public SeedParams(int length, int seedLength) {
        this.length = length;
        this.seedLength = seedLength;
    }
}

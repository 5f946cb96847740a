// Adds the four terms of one SHA-1 round step (Sha1Digest): rotated and mixed value, word, constant, state.
package unnamed;

public final class HashMath {
    public static int combine(int value, int word, int constant, int state) {
        return value + word + constant + state;
    }
}

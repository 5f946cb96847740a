// Linear blend of one colour channel: start moved by fraction of delta, rounded.
package unnamed;

public final class BlendingUtil {
    private BlendingUtil() {
    }

    public static int blend(int delta, float fraction, int start) {
        return start + Math.round(delta * fraction);
    }
}

// Linear interpolation between two values.
package unnamed;

public final class Interpolation {
    private Interpolation() {
    }

    // The value at fraction t of the way from start to end (t = 0 gives start, 1 gives end).
    public static float lerp(float start, float end, float t) {
        return start + (end - start) * t;
    }
}

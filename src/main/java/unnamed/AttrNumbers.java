package unnamed;

/** Parses numeric XML attribute values, with a default for a missing or malformed value. */
public final class AttrNumbers {
    private AttrNumbers() {
    }

    public static int intOr(int defaultValue, String value) {
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float floatOr(String value, float defaultValue) {
        try {
            float parsed = value == null ? defaultValue : Float.parseFloat(value.trim());
            return Float.isFinite(parsed) ? parsed : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

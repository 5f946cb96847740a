/*
 * Reads the pool size once at class load from a system property, and falls back to 2097152 when
 * the property is missing, is not an integer, or reading it throws.
 */
package unnamed;

public abstract class JsonPoolConfig
{
    public static final int POOL_SIZE;

    static {
        Object parsed;
        try {
            final String property = System.getProperty("kotlinx.serialization.json.pool.size");
            if (property != null) {
                // A value such as "abc" parses to null and so also ends up at the default.
                parsed = kotlin.text.StringsKt.toIntOrNull(property);
            } else {
                parsed = null;
            }
        } catch (Throwable e) {
            // Any failure is wrapped so that the next line treats it the same as a missing value.
            parsed = new kotlin.Result.Failure(e);
        }
        final Integer size = (Integer) (!(parsed instanceof kotlin.Result.Failure) ? parsed : null);
        POOL_SIZE = size != null ? size.intValue() : 2097152;
    }
}

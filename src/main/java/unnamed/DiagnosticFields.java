/*
 * Collects report fields into one map under their keys, turning each value to text; every put
 * returns this for chaining, and a second put with the same key replaces the first.
 */
package unnamed;

import java.util.HashMap;

/** Key-value fields that a document failure report carries; values are kept as text. */
public class DiagnosticFields {
    public final HashMap<String, String> values = new HashMap<>();
    /**
     * The same map object as values, not a copy, so entries written through either name show in
     * both.
     */
    public final HashMap<String, String> attributes = values;

    public DiagnosticFields putString(String key, String value) {
        // A null value is stored as the text "null", so the key is still present.
        values.put(key, value == null ? "null" : value);
        return this;
    }

    public DiagnosticFields putInt(int value, String key) {
        values.put(key, Integer.toString(value));
        return this;
    }

    public DiagnosticFields putLong(long value, String key) {
        values.put(key, Long.toString(value));
        return this;
    }

    public DiagnosticFields putNumber(long value, String key) {
        values.put(key, Long.toString(value));
        return this;
    }
}

/*
 * Named option that pairs a required key with a value and an encoder, which by default is a shared
 * ConfigSource. Identity rests on the key alone, so two options with the same key but different
 * values are equal and share a hash code. This makes them usable as map keys or set entries that
 * are looked up by key.
 */
package unnamed;

import android.text.TextUtils;

public final class Option {

    /** Default implementation to encode a value. */
    public static final ConfigSource DEFAULT_ENCODER = new ConfigSource((byte) 17);

    /** The string of key which this option is unique. */
    public final String key;

    /** The value held by this option. */
    public final Object value;

    /** The instance to encode value. */
    public final DigestUpdater encoder;

    /**
     * Volatile, so a write from one thread is seen by readers on other threads without locking.
     */
    public volatile byte[] encodedValue;

    public Option(String key, Object value, DigestUpdater encoder) {

        // TextUtils.isEmpty is true for both null and "", so either key is rejected before any
        // field is assigned.
        if (TextUtils.isEmpty(key)) {
            Checks.fail("Must not be null or empty");
            throw null;
        }
        this.key = key;
        this.value = value;
        this.encoder = encoder;
    }

    /**
     * The argument order is value first and key second, the reverse of the constructor.
     */
    public static Option of(Object value, String key) {
        return new Option(key, value, DEFAULT_ENCODER);
    }

    public final boolean equals(Object o) {
        // Only the key is compared, so value and encoder play no part in equality.
        if (o instanceof Option) {
            Option other = (Option) o;
            return this.key.equals(other.key);
        } else {
            return false;
        }
    }

    public final int hashCode() {
        return this.key.hashCode();
    }

    public final String toString() {
        return "Option{key='" + this.key + "'}";
    }
}

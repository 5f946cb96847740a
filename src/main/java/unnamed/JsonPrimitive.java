// A JSON string value of a JSON tree, read as whatever type the caller asks for.
package unnamed;

import com.google.gson.internal.LazilyParsedNumber;

import java.util.Objects;

public final class JsonPrimitive extends JsonValue {
    public final String value;

    public JsonPrimitive(String value) {
        // A null value fails here with a NullPointerException, so no method below needs a null
        // check.
        this.value = Objects.requireNonNull(value);
    }

    // Immutable, so a copy is the value itself.
    @Override
    public JsonValue deepCopy() {
        return this;
    }

    @Override
    public boolean asBoolean() {
        // Case-insensitive "true" gives true; any other text, even "1", gives false rather than
        // throwing.
        return Boolean.parseBoolean(value);
    }

    @Override
    public double asDouble() {
        return Double.parseDouble(value);
    }

    @Override
    public float asFloat() {
        return Float.parseFloat(value);
    }

    @Override
    public int asInt() {
        // Throws NumberFormatException on text that is not a whole number in int range, such as
        // "1.5".
        return Integer.parseInt(value);
    }

    @Override
    public long asLong() {
        return Long.parseLong(value);
    }

    @Override
    public Number asNumber() {
        // The number keeps the text and parses it only when read, so bad text fails on use rather
        // than here.
        return new LazilyParsedNumber(value);
    }

    @Override
    public String asString() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        // Compares text, so "1" and "1.0" are not equal; hashCode follows the same text.
        return other instanceof JsonPrimitive && ((JsonPrimitive) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}

/*
 * Helpers that wrap a string's bytes in a Payload while keeping the source text, and that map an
 * exception to a numeric error category.
 */
package unnamed;

import android.os.BadParcelableException;

import java.util.Objects;

public abstract class PayloadFactory {
    public static Payload fromString(String value) {
        // Throws NullPointerException for a null string before any encoding happens.
        value.getClass();
        byte[] bytes = value.getBytes(TextCharsets.DEFAULT);
        Objects.requireNonNull(bytes);
        Payload o = new Payload(bytes);
        o.sourceText = value;
        return o;
    }

    public static ErrorResult toErrorResult(int code, Exception e) {
        // The first matching check wins, and anything unlisted, including a null exception, falls
        // to 6.
        int type;
        if (e instanceof BadParcelableException) {
            type = 1;
        } else if (e instanceof ClassCastException) {
            type = 2;
        } else if (e instanceof SecurityException) {
            type = 3;
        } else if (e instanceof IllegalArgumentException) {
            type = 4;
        } else if (e instanceof IllegalStateException) {
            type = 5;
        } else {
            type = 6;
        }
        return new ErrorResult(code, type);
    }
}

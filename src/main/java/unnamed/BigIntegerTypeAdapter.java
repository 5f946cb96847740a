/*
 * Reads and writes BigInteger values as JSON, parsing each from the token's string form.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Adapter for {@link BigInteger}. This adapter is null-safe.
 */
public class BigIntegerTypeAdapter extends iw6 {
    @Override public final Object b(lt3 in) {
        // A peek result of 9 is consumed with t() and mapped to null without reading a string.
        if (in.x() == 9) {
            in.t();
            return null;
        }
        String jsonString = in.v();
        try {
            en8.a(jsonString);
            return new BigInteger(jsonString);

        } catch (NumberFormatException e) {
            StringBuilder message = ProcessStateHolder.builderOf("Failed parsing '", jsonString, "' as BigInteger; at path ");
            // raise reports the failure with the reader's path; the null below is reached only if
            // raise returns normally.
            ParseErrors.raise(in.j(), message, e);
            return null;
        }
    }

    @Override public final void c(tt3 out, Object value) throws IOException {
        out.q((BigInteger) value);
    }
}

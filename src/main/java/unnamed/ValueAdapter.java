/*
 * Abstract JSON adapter with a read and write pair. nullSafe wraps it for null handling.
 */
package unnamed;

import java.io.IOException;
import java.net.UnknownHostException;

public abstract class ValueAdapter {

    public abstract Object read(JsonReader2 jsonReader) throws UnknownHostException, JsonReadError;

    public abstract void write(JsonOutput jsonWriter, Object value) throws IOException;

    public final NullSafeAdapter nullSafe() {
        // Returns an adapter that is already null-safe unchanged, so repeated calls never nest
        // wrappers.
        return this instanceof NullSafeAdapter ? (NullSafeAdapter) this : new NullSafeAdapter(this);
    }
}

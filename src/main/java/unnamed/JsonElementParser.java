/*
 * Reads one JSON element from a reader and maps each parse failure to a wrapper exception.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public abstract class JsonElementParser {
    public static final JsonElementAdapter JSON_ELEMENT_ADAPTER = new JsonElementAdapter((byte) 0);
    
    public static JsonValue readJsonElement(final JsonReader2 jsonReader) {
        boolean readStarted = false;
        try {
            jsonReader.peek();
            // The flag is set only after peek succeeds, so an EOF while peeking means an empty
            // document, while a later EOF means truncated input and is wrapped.
            readStarted = true;
            return JsonAdapters.JSON_ELEMENT.read(jsonReader);
        }
        catch (EOFException cause) {
            // An empty document yields the null marker instead of an error.
            if (!readStarted) {
                return SingletonMarker.INSTANCE;
            }
            throw new WrappedIOException(cause);
        }
        catch (MalformedJsonInputException cause2) {
            throw new WrappedIOException(cause2);
        }
        catch (IOException cause3) {
            throw new JsonReadIoException(cause3);
        }
        catch (NumberFormatException cause4) {
            throw new WrappedIOException(cause4);
        }
    }
}

// Thrown when a text file cannot be read in the encoding chosen or sniffed for it.
package unnamed;

import java.io.IOException;

public class EncodingException extends IOException {
    public EncodingException(String message) {
        super(message);
    }
}

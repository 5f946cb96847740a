/*
 * Checked IOException subtype that carries only a message string.
 */
package unnamed;

import java.io.IOException;

public final class FileFormatException extends IOException {
    public FileFormatException(String message$) {
        super(message$);
    }
}

// Thrown when a legacy compound-file spreadsheet is malformed or not safely editable.
package unnamed;

import java.io.IOException;

public class LegacyFormatException extends IOException {
    public LegacyFormatException(String message) {
        super(message);
    }
}

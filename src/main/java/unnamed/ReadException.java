// Failure while reading a message's fields.
package unnamed;

import java.io.IOException;

public class ReadException extends IOException {
}

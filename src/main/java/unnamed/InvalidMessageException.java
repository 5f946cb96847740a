// The bytes of a message are not a valid encoding of it.
package unnamed;

import java.io.IOException;

public class InvalidMessageException extends IOException {
}

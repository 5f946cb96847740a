/* A BER encoding that the structure validator does not accept (an unsupported form, not a broken one). */
package unnamed;

import java.io.IOException;

public final class BerException extends IOException {
}

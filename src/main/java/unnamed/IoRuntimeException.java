// An IOException passed on unchecked (Gf2mBitslice's Appendable path); kind tells where it came from.
package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class IoRuntimeException extends UncheckedIOException {
    public final byte kind;

    public IoRuntimeException(IOException cause, byte kind) {
        super(cause);
        this.kind = kind;
    }
}

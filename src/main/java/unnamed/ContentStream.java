// Hands an entry stream to the XML parser without letting the parser close it, so the caller can drain and check it.
package unnamed;

import java.io.FilterInputStream;
import java.io.InputStream;

public final class ContentStream extends FilterInputStream {
    public final byte kind;

    public ContentStream(InputStream in, byte kind) {
        super(in);
        this.kind = kind;
    }

    @Override
    public void close() {
    }
}

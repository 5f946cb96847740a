/*
 * Adapts an ImageContainer to ObjectSource: both open methods wrap readContent in a
 * BufferedWireSink, and readObject passes readNext through. delegate must be set before any call.
 */
package unnamed;

import java.io.IOException;

public final class StreamSourceAdapter implements ObjectSource {
    public ImageContainer delegate;

    @Override
    public final WireSink openStream() {
        try {
            return new BufferedWireSink(this.delegate.readContent());
        }
        catch(IOException exception) {
            // Rethrows the IOException as an unchecked ParsingException that keeps its message and
            // cause, whereas openStreamChecked lets the IOException through.
            throw new ParsingException(exception.getMessage(), exception, (byte) 0);
        }
    }

    @Override
    public final WireSink openStreamChecked() throws IOException {
        return new BufferedWireSink(this.delegate.readContent());
    }

    @Override
    public final EncodedObject readObject() {
        return this.delegate.readNext();
    }
}

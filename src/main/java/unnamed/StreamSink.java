/*
 * Okio-style sink contract: write length bytes from a Buffer, flush, close, expose a Timeout.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;

public interface StreamSink
        extends Closeable, Flushable
{

    @Override
    void close();

    @Override
    void flush();

    void writeBuffer(okio.Buffer buffer, long length);

    okio.Timeout timeout();
}

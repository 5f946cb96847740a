// Builds a ReaderInputStream: the origin (reader, file, text ...) gives the Reader, with the charset encoder and buffer size to use.
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.CharsetEncoder;

import org.apache.commons.io.build.AbstractStreamBuilder;

public final class ReaderInputStreamBuilder extends AbstractStreamBuilder<ReaderInputStream, ReaderInputStreamBuilder> {
    public CharsetEncoder charsetEncoder;

    public Reader getReader() throws IOException {
        return checkOrigin().getReader(getCharset());
    }

    @Override
    public int getBufferSize() {
        return super.getBufferSize();
    }

    @Override
    public ReaderInputStream get() throws IOException {
        return new ReaderInputStream(this);
    }
}

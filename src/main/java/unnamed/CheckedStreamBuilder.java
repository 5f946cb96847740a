// Builds a ChecksumVerifyingStream: the origin's stream, the checksum to feed, the expected value and the size after which it is compared (-1: at the end).
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Checksum;

import org.apache.commons.io.build.AbstractStreamBuilder;

public final class CheckedStreamBuilder extends AbstractStreamBuilder<ChecksumVerifyingStream, CheckedStreamBuilder> {
    public Checksum checksum;
    public long size;
    public long expectedValue;

    @Override
    public InputStream getInputStream() throws IOException {
        return super.getInputStream();
    }

    @Override
    public ChecksumVerifyingStream get() throws IOException {
        return new ChecksumVerifyingStream(this);
    }
}

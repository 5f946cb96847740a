/* The base of the origins that data can be read from (a byte array …): keeps the origin object. */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.channels.Channel;
import java.nio.charset.Charset;
import java.nio.file.OpenOption;

public abstract class OriginBase {
    public final Object origin;

    public OriginBase(Object origin) {
        this.origin = origin;
    }

    public abstract byte[] getByteArray() throws IOException;

    public abstract Channel getChannel(OpenOption... options) throws IOException;

    public abstract InputStream getInputStream(OpenOption... options) throws IOException;

    public abstract Reader getReader(Charset charset) throws IOException;
}

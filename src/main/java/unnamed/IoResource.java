// Where data goes or comes from (a stream, a file ...): target is that thing; subclasses open it as a channel, stream or writer.
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.channels.Channel;
import java.nio.charset.Charset;
import java.nio.file.OpenOption;

public abstract class IoResource {
    public final Object target;

    protected IoResource(Object target) {
        this.target = target;
    }

    public abstract Channel toChannel(OpenOption... options) throws IOException;

    public abstract OutputStream asOutputStream(OpenOption... options) throws IOException;

    public abstract Writer asWriter(Charset charset, OpenOption... options) throws IOException;
}

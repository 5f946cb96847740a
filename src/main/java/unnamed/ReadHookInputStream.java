// A stream that passes reads to the stream it wraps and calls its beforeRead/afterRead hooks (commons-io's ProxyInputStream), made from a builder.
package unnamed;

import java.io.InputStream;

import org.apache.commons.io.build.AbstractStreamBuilder;
import org.apache.commons.io.input.ProxyInputStream;

public abstract class ReadHookInputStream extends ProxyInputStream {
    public ReadHookInputStream(InputStream in, AbstractStreamBuilder builder) {
        super(in);
    }
}

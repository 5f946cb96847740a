/*
 * Wraps the OutputStream held in the inherited target as a channel, as the stream itself or as a
 * character writer. Every method casts target to OutputStream and ignores the open options.
 */
package unnamed;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.Channel;
import java.nio.channels.Channels;
import java.nio.charset.Charset;
import java.nio.file.OpenOption;

public final class OutputStreamSink extends IoResource
{
    public OutputStreamSink(final Object target)
    {
        super(target);
    }

    @Override
    public final Channel toChannel(final OpenOption... options)
    {
        return Channels.newChannel((OutputStream)this.target);
    }

    @Override
    public final OutputStream asOutputStream(final OpenOption... options)
    {
        return (OutputStream)this.target;
    }

    @Override
    public final Writer asWriter(final Charset charset, final OpenOption... options)
    {
        // A null charset falls back to the platform default.
        return new OutputStreamWriter((OutputStream)this.target, charset == null ? Charset.defaultCharset() : charset);
    }
}

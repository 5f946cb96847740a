/*
 * Discards data pushed on one stream. It skips byteCount bytes from the source, resets the stream
 * with code 12, and then removes the stream id from the connection's push streams. An IOException
 * at any step ends the task silently.
 */
package unnamed;

import java.io.IOException;

public final class PushDataTask extends NamedRunnable {
    public final Http2Connection connection;

    public PushDataTask(Http2Connection connection, Object[] args, int streamId, BufferedSource source, int byteCount, boolean inFinished) {
        // args fill the %s placeholders of the name format.
        super("OkHttp %s Push Data[%s]", args);
        this.connection = connection;
        this.streamId = streamId;
        this.source = source;
        this.byteCount = byteCount;
    }

    public final int byteCount;

    public final BufferedSource source;

    public final int streamId;

    @Override
    public void execute() {
        try {
            PendingPurchasesParams pendingPurchasesParams = this.connection.peerSettings;
            BufferedSource realSource = this.source;
            int byteCount = this.byteCount;
            pendingPurchasesParams.getClass();
            // The bytes are consumed from the source even though their content is not used.
            realSource.skip((long) byteCount);
            this.connection.writer.rstStream(this.streamId, 12);
            // The removal runs under the connection's monitor.
            synchronized (this.connection) {
                this.connection.pushStreams.remove(this.streamId);
            }
        } catch (IOException ignored) {
        }
    }
}

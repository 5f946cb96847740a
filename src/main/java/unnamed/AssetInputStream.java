/*
 * Wraps a file stream so that closing it also releases the related resources held by its owner.
 * The first close untracks the backing stream, closes the wrapped stream, then untracks and
 * quietly closes the asset descriptor when there is one. Later calls do nothing.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public final class AssetInputStream extends FilterInputStream {
    public final AssetFileDescriptor descriptor;
    public boolean closed;
    public final ResourceOpener owner;
    public final FileInputStream fileStream;

    public AssetInputStream(ResourceOpener owner, FileInputStream stream, FileInputStream backing, AssetFileDescriptor descriptor) {
        super(stream);
        this.owner = owner;
        this.fileStream = backing;
        this.descriptor = descriptor;
    }

    @Override
    public final void close() throws IOException {
        AssetFileDescriptor afd = this.descriptor;
        if (!this.closed) {
            this.closed = true;
            FileInputStream stream = this.fileStream;
            ResourceOpener owner = this.owner;
            owner.untrack(stream);
            try {
                super.close();
                if (afd != null) {
                    owner.untrack(afd);
                    ResourceOpener.closeQuietly(afd);
                }
            } catch (Throwable t) {
                if (afd != null) {
                    owner.untrack(afd);
                    ResourceOpener.closeQuietly(afd);
                }
                throw t;
            }
        }
    }
}

// Stream of a document opened by DocumentZipSource; closing it also closes the descriptor and leaves the source.
package unnamed;

import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public final class DocumentInputStream extends FilterInputStream {
    public final DocumentZipSource owner;
    public final AssetFileDescriptor descriptor;

    public DocumentInputStream(DocumentZipSource owner, FileInputStream in, AssetFileDescriptor descriptor) {
        super(in);
        this.owner = owner;
        this.descriptor = descriptor;
    }

    @Override
    public void close() throws IOException {
        // The source forgets this stream only if it is still the one recorded, so closing an older
        // stream cannot clear a newer one.
        synchronized (owner.lock) {
            if (owner.closeable == this) {
                owner.closeable = null;
            }
        }
        // The descriptor is closed in finally, so it is released even when closing the file stream
        // throws.
        try {
            super.close();
        } finally {
            descriptor.close();
        }
    }
}

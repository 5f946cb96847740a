// A stream opened on an FB2 file that leaves its document's open set when closed.
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.telrario.officereader.ui.activities.epub.Fb2DocumentSource;

public final class TrackedInputStream extends FilterInputStream {
    public final Fb2DocumentSource owner;

    public TrackedInputStream(Fb2DocumentSource owner, InputStream in) {
        super(in);
        this.owner = owner;
    }

    @Override
    public void close() throws IOException {
        synchronized (owner.openStreams) {
            owner.openStreams.remove(this);
        }
        super.close();
    }
}

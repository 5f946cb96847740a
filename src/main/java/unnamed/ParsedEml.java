/* A parsed e-mail message; its extracted parts live in workDir until the message is closed. */
package unnamed;

import com.ralderen.emlparser.EmlParsingModel;

import java.io.File;

public final class ParsedEml extends EmlDocument {
    public final EmlParsingModel model;
    public final File workDir;
    public boolean closed;

    public ParsedEml(EmlParsingModel model, File workDir) {
        super(model);
        this.model = model;
        this.workDir = workDir;
    }

    @Override
    public synchronized void close() {
        if (closed) return;
        closed = true;
        if (workDir != null) EmlParser.deleteTree(workDir);
    }
}

package unnamed;

import com.talmelia.highlightjs.utils.CodeDocument;

// Gives back a print job's hold on the source document (off the main thread).
public final class SourceDocumentCloser implements Runnable {
    public final CodeDocument document;

    public SourceDocumentCloser(CodeDocument document) {
        this.document = document;
    }

    @Override
    public void run() {
        document.close();
    }
}

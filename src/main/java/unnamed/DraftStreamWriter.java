package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** Writes one draft or working copy into the stream that OfficeEditorViewModel.writeAtomically syncs and moves. */
@FunctionalInterface
public interface DraftStreamWriter {
    void writeTo(OutputStream output) throws IOException;
}

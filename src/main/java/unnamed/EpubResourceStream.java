// A book's resources by path inside its session, for the generation of the document it was made for; a failed read is reported once to the view model.
package unnamed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.telrario.officereader.ui.activities.epub.EpubContentViewModel;

public final class EpubResourceStream implements DocumentSource {
    public final EpubContentViewModel viewModel;
    public final EpubSession session;
    public final int generation;

    public EpubResourceStream(EpubContentViewModel viewModel, EpubSession session, int generation) {
        this.viewModel = viewModel;
        this.session = session;
        this.generation = generation;
    }

    @Override
    public InputStream open(String path) throws IOException {
        try {
            // Checked under the view model's lock, so a stream made for a closed or replaced
            // document fails here instead of serving files from another book.
            synchronized (viewModel.lock) {
                if (viewModel.closed || viewModel.generation != generation) {
                    throw new FileNotFoundException("EPUB document replaced");
                }
            }
            // The lookup uses the normalized path, and an unknown path fails the same way as a
            // missing file.
            ResourceEntry entry = (ResourceEntry) session.entriesByPath.get(PathUtils.normalize(path));
            if (entry == null) throw new FileNotFoundException(path);
            // The entry's file is opened only after extractResource has returned.
            session.extractResource(entry);
            return new FileInputStream(entry.file);
        } catch (IOException error) {
            synchronized (viewModel.lock) {
                // Only the first failure of the current, open generation is posted.
                // reportedGeneration remembers that generation, so later failures of it, and any
                // failure of a stale generation, are only thrown.
                if (!viewModel.closed && viewModel.generation == generation
                        && viewModel.reportedGeneration != generation) {
                    viewModel.reportedGeneration = generation;
                    viewModel.resourceFailure.postValue(generation);
                }
            }
            throw error;
        }
    }
}

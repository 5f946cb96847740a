// A FileReplacer whose steps are a checked commit (the move) and a check after the draft is written.
package unnamed;

import java.io.IOException;
import java.nio.file.Path;

public interface DraftCommitHook extends FileReplacer {
    void afterWrite(Path path) throws IOException;

    void commit(Path source, Path target) throws IOException;

    @Override
    default void replace(Path source, Path target) throws IOException {
        commit(source, target);
    }

    @Override
    default void discard(Path target) throws IOException {
        afterWrite(target);
    }
}

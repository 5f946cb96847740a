package unnamed;

import java.io.File;

/** The outcome of creating a new file: the file (null on failure) and the message to show (0 for none). */
public final class CreateFileResult {
    public final File path;
    public final int errorRes;

    public CreateFileResult(File path, int errorRes) {
        this.path = path;
        this.errorRes = errorRes;
    }
}

// A pending extraction of one e-book resource: target file, archive path, the action that extracts it and its declared size.
package unnamed;

import java.io.File;

public final class ResourceTask {
    public final File file;
    public final String path;
    public final Object action;
    public final long size;

    public ResourceTask(File file, String path, Object action, long size) {
        this.file = file;
        this.path = path;
        this.action = action;
        this.size = size;
    }
}

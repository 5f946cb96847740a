/*
 * Reads the details through TabletPreviewFileInfo.read with the loader's context and both paths.
 * As a Supplier, it can run on a worker while the caller passes its value on.
 */
package unnamed;

import java.util.function.Supplier;

import net.telrario.officereader.ui.tablet.TabletPreviewFileInfo;
import net.telrario.officereader.ui.tablet.TabletPreviewLoader;

// The previewed file's details (size, dates, location) read off the main thread.
public final class FileInfoSupplier implements Supplier<TabletPreviewFileInfo> {
    public final TabletPreviewLoader loader;
    public final String absolutePath;
    /**
     * Passed to read together with absolutePath.
     */
    public final String displayPath;
    public final byte kind;

    public FileInfoSupplier(TabletPreviewLoader loader, String absolutePath, String displayPath, byte kind) {
        this.loader = loader;
        this.absolutePath = absolutePath;
        this.displayPath = displayPath;
        this.kind = kind;
    }

    @Override
    public TabletPreviewFileInfo get() {
        return TabletPreviewFileInfo.read(loader.context, absolutePath, displayPath);
    }
}

/*
 * Answers whether a previewed file can be edited by inspecting its path. The loader and kind are
 * stored, but the result depends only on filePath.
 */
package unnamed;

import java.util.function.Supplier;

import net.telrario.officereader.ui.tablet.TabletPreviewEditAvailability;
import net.telrario.officereader.ui.tablet.TabletPreviewLoader;

// Whether the previewed document may be opened in its editor.
public final class PreviewEditStatusSupplier implements Supplier<TabletPreviewEditAvailability.Status> {
    public final TabletPreviewLoader loader;
    public final String filePath;
    public final byte kind;

    public PreviewEditStatusSupplier(TabletPreviewLoader loader, String filePath, byte kind) {
        this.loader = loader;
        this.filePath = filePath;
        this.kind = kind;
    }

    @Override
    public TabletPreviewEditAvailability.Status get() {
        // Each call inspects the file again; no result is cached here.
        return TabletPreviewEditAvailability.inspect(filePath);
    }
}

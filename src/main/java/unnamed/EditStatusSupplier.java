package unnamed;

import java.util.function.Supplier;

import net.telrario.officereader.ui.tablet.TabletHwpEditAvailability;
import net.telrario.officereader.ui.tablet.TabletMarkdownEditAvailability;

// Whether the previewed file may be edited: 1 as markdown, 2 as an HWP document.
public final class EditStatusSupplier implements Supplier<Object> {
    public final String filePath;
    public final byte kind;

    public EditStatusSupplier(String filePath, byte kind) {
        this.filePath = filePath;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return kind == 1 ? TabletMarkdownEditAvailability.inspect(filePath) : TabletHwpEditAvailability.inspect(filePath);
    }
}

package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.tablet.TabletHomeLayout;

// Home layout conditions: 8 asks whether MainActivity is selecting, 9 whether the tablet layout is split.
public final class TabletCallback implements BooleanSupplier {
    public final byte kind;
    public final Object target;

    public TabletCallback(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean getAsBoolean() {
        if (kind == 8) {
            return ((MainActivity) target).isSelecting();
        }
        return ((TabletHomeLayout) target).isExpanded();
    }
}

// Readiness checks handed to the reading chrome, the tablet footer and the section counter: MOBI (0 footer, 1 section jump, 2 chrome) and DjVu (0 chrome, 1 footer).
package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;

public final class ChromeCallback implements BooleanSupplier {
    public final BaseViewerActivity activity;
    public final byte kind;

    public ChromeCallback(BaseViewerActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        if (activity instanceof ViewMobiActivity) {
            ViewMobiActivity mobi = (ViewMobiActivity) activity;
            return mobi.isViewerReady() && (kind != 2 || !mobi.binding.appbar.searchview.isSearchOpen);
        }
        ViewDjvuActivity djvu = (ViewDjvuActivity) activity;
        if (!djvu.viewerReady || !djvu.isCurrentLoad(djvu.loadToken)) return false;
        return kind != 0 || (!djvu.hasActiveSelection() && !djvu.binding.appbar.searchview.isSearchOpen);
    }
}

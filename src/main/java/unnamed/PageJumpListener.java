package unnamed;

import net.telrario.office.system.Controllable;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

import java.util.function.IntSupplier;

/**
 * Supplies the current page count to a page-jump dialog or row, so the range it accepts follows
 * the document as it paginates. By kind: the DjVu viewer for one load (0, from the two-argument
 * constructor; 0 pages once that load is stale), the HWP thumbnails sheet (1; 0 pages once the
 * sheet no longer matches the viewer) and the office viewer's engine (2).
 */
public final class PageJumpListener implements IntSupplier {
    public final Object owner;
    public final Object extra;
    public final int token;
    public final byte kind;

    public PageJumpListener(ViewDjvuActivity activity, int token) {
        this.owner = activity;
        this.extra = null;
        this.token = token;
        this.kind = 0;
    }

    public PageJumpListener(Object owner, Object extra, byte kind) {
        this.owner = owner;
        this.extra = extra;
        this.token = 0;
        this.kind = kind;
    }

    @Override
    public int getAsInt() {
        switch (kind) {
            case 0: {
                ViewDjvuActivity activity = (ViewDjvuActivity) owner;
                return activity.isCurrentLoad(token) ? activity.pageCount : 0;
            }
            case 1: {
                HwpThumbnailSheetCallback callback = (HwpThumbnailSheetCallback) owner;
                return callback.isActive() ? callback.activity.pageCount : 0;
            }
            case 2:
                return extra instanceof Controllable
                        ? ViewOfficeActivity.pageCountOf(
                                (Controllable) extra)
                        : ((ViewOfficeActivity) owner).totalPages;
            default:
                return 0;
        }
    }
}

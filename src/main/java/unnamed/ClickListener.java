/*
 * Footer and page-jump actions handed an int: kind 22 jumps an office view to a zero-based page, 23, 14 and 26
 * run the office, HWP and text viewers' footer menu actions by item id.
 */
package unnamed;

import java.util.function.IntConsumer;

import net.telrario.office.system.Controllable;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;

public final class ClickListener implements IntConsumer {
    public final byte kind;
    /**
     * Its type depends on kind: Controllable for 22, ViewHwpActivity for 14, ViewTextActivity for
     * 26, ViewOfficeActivity otherwise; a mismatch throws ClassCastException when accept runs.
     */
    public final Object target;

    public ClickListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(int value) {
        switch (kind) {
            case 22: {
                Controllable control = (Controllable) target;
                // A frame that is not an office activity, or one that is closing, makes the jump a
                // silent no-op.
                if (!(control.getMainFrame() instanceof ViewOfficeActivity)) return;
                ViewOfficeActivity activity = (ViewOfficeActivity) control.getMainFrame();
                if (activity.isFinishing() || activity.isDestroyed()) return;
                int pages = ViewOfficeActivity.pageCountOf(control);
                // value is zero-based, so it is shifted by one and clamped to 1..pages: with 10
                // pages, 9 shows page 10, 25 shows page 10 and -3 shows page 1; with 0 pages the
                // result is still 1.
                activity.showPageAt(control, Math.max(1, Math.min(value + 1, pages)), pages);
                break;
            }
            case 14:
                ((ViewHwpActivity) target).handleMenuItem(value);
                break;
            case 26:
                ((ViewTextActivity) target).handleMenuAction(value);
                break;
            // Kind 23 and any unlisted kind land here.
            default:
                ((ViewOfficeActivity) target).onMenuAction(value);
                break;
        }
    }
}

// A viewer action posted to run later, chosen by kind; the RecyclerView fling runner once merged here is RecyclerViewFlinger.
package unnamed;

import net.telrario.officereader.ui.activities.ViewCsvActivity;

public final class ScrollRunnable implements Runnable {
    public final byte kind;
    public final Object target;

    public ScrollRunnable(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 19 -> {
                // After drawing mode starts, the CSV viewer refreshes its edit item and bottom buttons.
                ((ViewCsvActivity) target).updateBottomButtons();
            }
            default -> {
            }
        }
    }
}

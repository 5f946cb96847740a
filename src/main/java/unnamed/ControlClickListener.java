/*
 * Click listener that runs its stored Runnable on each click and ignores the clicked view; both
 * switch branches, whatever the mode byte, run the same action.
 */
package unnamed;

import android.view.View;

public final class ControlClickListener implements View.OnClickListener {
    public final byte mode;
    public final Runnable action;

    public ControlClickListener(Runnable action, byte mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        Runnable action = this.action;
        switch (mode) {
            case 0:
                action.run();
                return;
            default:
                action.run();
                return;
        }
    }
}

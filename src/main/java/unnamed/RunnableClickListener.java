/*
 * Runs the wrapped Runnable each time the view is clicked.
 */
package unnamed;

import android.view.View;


public final class RunnableClickListener implements View.OnClickListener {
    public final byte kind;
    public final Runnable action;

    public RunnableClickListener(Runnable action, byte kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        // Both kind branches run the action the same way, so kind does not change behaviour; a
        // null action throws NullPointerException on click.
        Runnable r = action;
        switch (kind) {
            case 0: {
                r.run();
                break;
            }
            default:
                r.run();
                return;
        }
    }
}

package unnamed;

import android.view.View;

// Flips a shared expanded flag and lets the updater redraw for the new state.
public final class ToggleClickListener implements View.OnClickListener {
    public final boolean[] expanded;
    public final Runnable updater;
    public final byte kind;

    public ToggleClickListener(boolean[] expanded, Runnable updater, byte kind) {
        this.expanded = expanded;
        this.updater = updater;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        expanded[0] = !expanded[0];
        updater.run();
    }
}

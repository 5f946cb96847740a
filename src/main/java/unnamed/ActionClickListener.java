package unnamed;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final byte field$allocation;

    public final ActionController button;

    public ActionClickListener(ActionController controller, byte allocation) {
        super();
        this.field$allocation = allocation;
        this.button = controller;
    }

    @Override
    public void onClick(View view) {
        // Both branches call onAction, so the allocation value never changes the result.
        switch (field$allocation) {
            case 0: {
                button.onAction();
                break;
            }
            default:
                button.onAction();
                break;
        }
    }
}

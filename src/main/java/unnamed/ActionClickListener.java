/*
 * Click listener that hands every click on its view to the stored controller's onAction.
 */
package unnamed;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final byte kind;

    public final ActionController button;

    /**
     * Keeps the controller and kind exactly as given; neither is checked for null here.
     */
    public ActionClickListener(ActionController controller, byte kind) {
        super();
        this.kind = kind;
        this.button = controller;
    }

    @Override
    public void onClick(View view) {
        // Both branches call onAction, so the kind never changes the result.
        switch (kind) {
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

package unnamed;

import java.util.function.IntConsumer;

import net.telrario.officereader.ui.activities.ViewCodeActivity;

/** Kind 6: a tap on the code viewer's tablet footer action runs that menu item. */
public final class FooterActionCallback implements IntConsumer {
    public final byte kind;
    public final ViewCodeActivity activity;

    public FooterActionCallback(byte kind, ViewCodeActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void accept(int menuItemId) {
        activity.executeMenuAction(menuItemId);
    }
}

// XDW viewer consumers: kind 2 runs a viewer page command, kind 0 refreshes the tablet footer's menu items.
package unnamed;

import java.util.List;
import java.util.function.Consumer;

import net.telrario.officereader.ui.activities.ViewXdwActivity;

public final class ViewerEventListener implements Consumer {
    public final ViewXdwActivity activity;
    public final byte kind;

    public ViewerEventListener(ViewXdwActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        if (kind == 2) {
            activity.runScript((String) value);
        } else {
            activity.refreshMenuItems((List) value);
        }
    }
}

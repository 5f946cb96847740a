/*
 * Receives values for a ViewPdfActivity, with mode chosen at construction: mode 0 passes a list of
 * menu items to the activity, and any other mode treats the value as a non-null Boolean saying
 * whether system UI should be shown.
 */
package unnamed;

import java.util.List;
import java.util.function.Consumer;

import net.telrario.officereader.ui.activities.ViewPdfActivity;

public final class ViewPdfConsumer implements Consumer {
    public final byte mode;
    public final ViewPdfActivity activity;

    public ViewPdfConsumer(ViewPdfActivity viewPdfActivity, byte mode) {
        this.mode = mode;
        this.activity = viewPdfActivity;
    }

    @Override
    public final void accept(Object object) {
        switch (this.mode) {
            case 0:
                var modalItems = (List) object;
                activity.updateMenuItems(modalItems);
                break;
            default:
                var booleanVal = (Boolean) object;

                boolean shouldShow = booleanVal;
                // Nothing happens when the requested state equals the current one; otherwise
                // system UI, page state and bars are updated in that order.
                if (shouldShow != activity.systemUiVisible) {
                    if (shouldShow) {
                        activity.showSystemUI();
                    } else {
                        activity.hideSystemUI();
                    }
                    activity.resetPageState();
                    activity.setBarsVisible(shouldShow, true);
                }

                break;
        }

    }
}

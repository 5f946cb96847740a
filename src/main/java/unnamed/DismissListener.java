package unnamed;

import android.os.SystemClock;
import android.widget.AutoCompleteTextView;

public final class DismissListener implements AutoCompleteTextView.OnDismissListener {
    public final DropdownEndIconHelper owner;

    public DismissListener(DropdownEndIconHelper helper) {
        this.owner = helper;
    }

    @Override
    public final void onDismiss() {
        DropdownEndIconHelper helper = this.owner;
        helper.dismissed = true;
        // uptimeMillis is monotonic, not wall-clock time. Compare it only with other uptimeMillis
        // readings.
        helper.dismissedAt = SystemClock.uptimeMillis();
        helper.setIconChecked(false);
    }
}

/* Dropdown end icon that also remembers when its list was last dismissed, so a tap that closed it does not reopen it. */
package unnamed;

import android.widget.AutoCompleteTextView;
import android.widget.Checkable;

public final class DropdownEndIconHelper extends DropdownIconController {
    public boolean dismissed;
    public long dismissedAt = Long.MAX_VALUE;

    public DropdownEndIconHelper(AutoCompleteTextView textView, Checkable icon) {
        super(textView, icon);
    }
}

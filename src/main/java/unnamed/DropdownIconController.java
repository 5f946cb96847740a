/* End icon of a dropdown text field: its checked state follows whether the dropdown list is showing. */
package unnamed;

import android.widget.AutoCompleteTextView;
import android.widget.Checkable;

public class DropdownIconController {
    public final AutoCompleteTextView textView;
    public final Checkable icon;
    public boolean popupDirty;

    public DropdownIconController(AutoCompleteTextView textView, Checkable icon) {
        this.textView = textView;
        this.icon = icon;
    }

    public final void setIconChecked(boolean checked) {
        if (icon != null && icon.isChecked() != checked) {
            icon.setChecked(checked);
        }
    }
}

// Shared styling of action sheet controls: switches without their own ripple and titled toggle buttons.
package unnamed;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

public final class SheetViews {
    private SheetViews() {
    }

    /** The row around a switch handles the press, so the switch shows no focus or ripple of its own. */
    public static void styleSwitch(MaterialSwitch view) {
        if (view == null) return;
        view.setBackground(null);
        view.setFocusable(false);
    }

    /** Labels a choice button and tells screen readers which setting it belongs to. */
    public static void bindToggleButton(MaterialButton button, String optionTitle, String label) {
        button.setText(label);
        button.setContentDescription(optionTitle == null || optionTitle.isEmpty() ? label : optionTitle + ", " + label);
    }
}

/* The icon part of a text field (start or end icon), whose description is announced when it changes. */
package unnamed;

import com.google.android.material.internal.CheckableImageButton;

public class CompoundIconLayout {
    public final CheckableImageButton iconView;

    public CompoundIconLayout(CheckableImageButton iconView) {
        this.iconView = iconView;
    }
}

/* An icon button whose content description is announced when it changes. */
package unnamed;

import com.google.android.material.internal.CheckableImageButton;

public class DescriptionHolder {
    public final CheckableImageButton iconButton;

    public DescriptionHolder(CheckableImageButton iconButton) {
        this.iconButton = iconButton;
    }
}

/*
 * Abstract LinearLayoutCompat base marked with ViewHolderMarker and built with a null Context.
 */
package unnamed;

import androidx.appcompat.widget.LinearLayoutCompat;

public abstract class BaseLinearLayout extends LinearLayoutCompat implements ViewHolderMarker {

    protected BaseLinearLayout() {
        super(null);
    }
}

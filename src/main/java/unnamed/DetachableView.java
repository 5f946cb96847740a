/* A view that is taken out of its parent when it is no longer wanted. */
package unnamed;

import android.view.View;

public class DetachableView {
    public final View view;

    public DetachableView(View view) {
        this.view = view;
    }
}

// A constraint layout helper view (ConstraintLayout's ConstraintHelper), which lays out the views it references.
package unnamed;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintHelper;

public class LayoutHelperView extends ConstraintHelper {
    public LayoutHelperView(Context context) {
        super(context);
    }
}

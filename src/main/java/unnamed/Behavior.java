/* Behaviour of a coordinator layout child; AndroidX's CoordinatorLayout.Behavior, told also about the app's own layout params copy. */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class Behavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public Behavior() {
    }

    public Behavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called when this behaviour is set on the params; does nothing unless overridden, like the library's. */
    public void onAttachedToLayoutParams(CoordinatorLayoutParams params) {
    }

    public void onDetachedFromLayoutParams() {
    }
}

/*
 * Callbacks about a View: onBind does nothing by default, while release and state changes must be
 * implemented.
 */
package unnamed;

import android.view.View;

public abstract class ViewCallback {

    public void onBind(View view) {
        return;
    }

    public abstract void onRelease(View view);

    public abstract void onStateChanged(View view, int state);

}

// A transition from one view to another: at each step the first fades out as the second fades in.
package unnamed;

import android.view.View;

public class ViewTransition {
    /** fraction runs from 0 (only fromView shows) to 1 (only toView shows). */
    public void applyProgress(View fromView, View toView, float fraction) {
        fromView.setAlpha(1f - fraction);
        toView.setAlpha(fraction);
    }
}

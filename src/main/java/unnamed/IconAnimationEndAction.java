/* End of a bottom-navigation icon's pop animation: settles the icon back to its resting scale. */
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.MainActivity;

public final class IconAnimationEndAction implements Runnable {
    public final byte kind;
    public final MainActivity activity;
    public final View icon;

    public IconAnimationEndAction(MainActivity activity, View icon, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.icon = icon;
    }

    @Override
    public final void run() {
        // Eases the icon back over 90 ms to activity.iconScale, read when this runs rather than
        // when it was posted, so a scale changed meanwhile is used; the decelerate interpolator
        // slows it into rest.
        icon.animate()
                .scaleX(activity.iconScale)
                .scaleY(activity.iconScale)
                .setDuration(90)
                .setInterpolator(MainActivity.DECELERATE_INTERPOLATOR)
                .start();
    }
}

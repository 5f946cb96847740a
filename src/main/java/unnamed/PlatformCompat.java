/*
 * Each static method makes one platform call on an object the caller passes in, and only
 * getMinVolume returns a value.
 */
package unnamed;

import android.app.job.JobInfo;
import android.media.AudioManager;
import android.net.NetworkRequest;
import android.text.StaticLayout;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Thin wrappers around platform APIs that are only present on newer Android versions.
 */
public abstract class PlatformCompat {

    /**
     * Has the same effect as setNetworkRequirement below.
     */
    public static void setRequiredNetwork(JobInfo.Builder builder, NetworkRequest request) {
        builder.setRequiredNetwork(request);
    }

    public static int getMinVolume(AudioManager audioManager) {
        // Reads the lowest volume index allowed for the music stream only.
        return audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setImportantForeground(JobInfo.Builder builder) {
        // Always sets the flag to true, so this helper cannot clear it.
        builder.setImportantWhileForeground(true);
    }

    public static void setNetworkRequirement(JobInfo.Builder builder, NetworkRequest request) {
        builder.setRequiredNetwork(request);
    }

    public static void setLineSpacingFromFallbacks(StaticLayout.Builder builder) {
        // Line spacing then also reflects the ascent and descent of fallback fonts, which can make
        // lines taller.
        builder.setUseLineSpacingFromFallbacks(true);
    }

    public static void enableDisplayCutout(WindowManager.LayoutParams layoutParams) {
        // Short-edges mode lets the window extend into the cutout area along the short edges of
        // the screen.
        layoutParams.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    public static void setHeading(TextView textView) {
        // Marks the view as a heading, so accessibility services such as screen readers can move
        // through the screen by heading.
        textView.setAccessibilityHeading(true);
    }
}

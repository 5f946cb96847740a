/*
 * Turns a ConfigNode into a fill configuration. It also reads a display's rounded-corner geometry
 * on API 31 and later into a CornerInfo. Both methods return null whenever their input is missing
 * or not recognized.
 */
package unnamed;

import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.RoundedCorner;

public abstract class AdDisplayUtils {
    /**
     * A null config gives null. The fill_definition int (default 0) is matched against each yt0
     * value's a field. No match becomes INVALID, and INVALID ends in null, so a p14 is never built
     * without a valid mode.
     */
    public static dramerex.p14 buildFillConfig(ConfigNode config) {
        Integer noThreshold = null;
        if (config != null) {
            ConfigValue fillDefTag = config.get("fill_definition");
            int defValue = 0;
            int fillValue = fillDefTag != null ? fillDefTag.asInt() : defValue;
            dramerex.yt0[] fillArr = dramerex.yt0.values();
            int j = fillArr.length;
            int i = defValue;
            dramerex.yt0 fillMode = null;
            while (i < j) {
                dramerex.yt0 current = fillArr[i];
                if (current.a == fillValue) {
                    fillMode = current;
                    break;
                }
                i++;
            }
            dramerex.yt0 defaultFill = dramerex.yt0.INVALID;
            if (fillMode == null) {
                fillMode = defaultFill;
            }
            if (fillMode == defaultFill) {
                return null;
            }
            // Missing keys fall back to 0 ms retention, a 50 ms callback delay, 0 no-fills before
            // throttling and a null post-throttle threshold. Both millisecond values go through
            // TimeSpans.toTimeSpan before being passed to p14.
            ConfigValue retryWindow = config.get("nofill_retention_time_ms");
            long retryMs = retryWindow != null ? retryWindow.asLong() : 0L;
            ConfigValue callbackWindow = config.get("callback_delay_ms");
            long callbackMs = callbackWindow != null ? callbackWindow.asLong() : 50L;
            ConfigValue backoffNode = config.get("nofills_before_throttle");
            int backoffThreshold = backoffNode != null ? backoffNode.asInt() : defValue;
            ConfigValue postThrottleNode = config.get("post_throttle_nofills_before_throttle");
            Integer postThrottleThreshold = postThrottleNode != null ? Integer.valueOf(postThrottleNode.asInt()) : noThreshold;
            TimeSpanFactory timeSpanFactory = TimeSpan.factory;
            TimeUnitKind msUnit = TimeUnitKind.MILLISECONDS;
            long retryDuration = TimeSpans.toTimeSpan(retryMs, msUnit);
            long callbackDuration = TimeSpans.toTimeSpan(callbackMs, msUnit);
            return new dramerex.p14(backoffThreshold, postThrottleThreshold, retryDuration, callbackDuration, fillMode);
        }
        return null;
    }

    public static CornerInfo getRoundedCornerInfo(Display display, int position) {
        RoundedCorner roundedCorner;
        int type;
        // Display.getRoundedCorner exists only from API 31, so earlier devices get null before it
        // is called.
        if (Build.VERSION.SDK_INT < 31) {
            return null;
        }

        roundedCorner = display.getRoundedCorner(position);
        if (roundedCorner == null) {
            return null;
        }

        // Positions 0 to 3, the platform's top-left, top-right, bottom-right and bottom-left
        // corners, keep their numbers. Any other value is reported through Diagnostics and yields
        // null.
        switch (roundedCorner.getPosition()) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            default:
                Diagnostics.report(Texts.concat(roundedCorner.getPosition(), "Invalid position: "));
                return null;
        }

        return new CornerInfo(type, roundedCorner.getRadius(), roundedCorner.getCenter());
    }
}

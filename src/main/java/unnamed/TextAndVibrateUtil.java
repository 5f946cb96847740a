/*
 * Turns path spans into strings, builds segment pairs from parsed path groups, and fires a
 * one-shot vibration. parseSegments checks the first child: a list of end paths becomes a segment
 * group, and the next child must then be a pair node. A bare pair node gives a pair with a null
 * group. buildPair joins the texts of its two children, and vibrate2 picks the vibrator service by
 * SDK level.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import java.util.ArrayList;

public abstract class TextAndVibrateUtil {
    /**
     * Follows next links from start to end, appending each node's text. Unless omitFirstLevel is
     * set, each step also adds the new node's ancestor texts, outermost first. The end text comes
     * last, so nodes a, b, c give "abc" when omitting, and start equal to end gives only end.text.
     */
    public static String rangeToString(PathSpan span, boolean omitFirstLevel) {
        PathNode current = span.start;
        PathNode end = span.end;

        StringBuffer buffer = new StringBuffer();

        while (current != end) {
            buffer.append(current.text);
            current = (PathNode) current.next;

            if (!omitFirstLevel) {
                appendNodeText(buffer, (PathNode) current.parent);
            }
        }

        return buffer.append(end.text).toString();
    }

    /**
     * Recurses to the root before appending, so texts run outermost to innermost; a null node ends
     * the recursion.
     */
    public static void appendNodeText(StringBuffer buffer, PathNode node) {
        if (node != null) {
            appendNodeText(buffer, (PathNode) node.parent);
            buffer.append(node.text);
        }
    }

    public static SegmentPair buildPair(SegmentGroup group, PairNode node) {
        node.validate();

        String left = rangeToString((StartPath) node.children[0], true);
        String right = rangeToString((EndPath) node.children[1], true);

        return new SegmentPair(group, left, right);
    }

    public static SegmentPair parseSegments(PathGroup group) {
        group.validate();

        SegmentGroup segmentGroup = null;
        PathSpan[] children = group.children;

        PathSpan current = children[0];

        if (current instanceof PathList) {
            PathList pathList = (PathList) current;
            ArrayList<String> items = new ArrayList<>(pathList.count());
            int count = pathList.count();

            for (int i = 0; i < count; i++) {
                PathSpan child = pathList.children[i];
                // A list item that is not an end path logs an error and makes the whole parse
                // return null.
                if (!(child instanceof EndPath)) {
                    AppLogger.logError();
                    return null;
                }

                items.add(rangeToString((EndPath) child, true));
            }

            segmentGroup = new SegmentGroup(
                    (byte) 10,
                    items
            );

            // After a leading list, the pair node must be the second child.
            current = group.children[1];
        } else if (!(current instanceof PairNode)) {
            AppLogger.logError();
            return null;
        }

        if (current instanceof PairNode) {
            return buildPair(segmentGroup, (PairNode) current);
        }

        AppLogger.logError();
        return null;
    }

    /**
     * createOneShot throws IllegalArgumentException unless durationMillis is positive and
     * amplitudeVal is 1 to 255 or DEFAULT_AMPLITUDE.
     */
    public static void vibrate2(Context context, long durationMillis, int amplitudeVal) {
        VibrationEffect vibrationEffect = VibrationEffect.createOneShot(durationMillis, amplitudeVal);
        // From API 31 (S) the vibrator comes from VibratorManager; older releases use
        // VIBRATOR_SERVICE directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager;
            vibratorManager = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            vibratorManager.getDefaultVibrator().vibrate(vibrationEffect);
        } else {
            Vibrator vibrator;
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibrationEffect);
        }
    }
}

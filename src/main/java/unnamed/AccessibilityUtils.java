/*
 * Static wrappers over ViewCompat that set accessibility properties on views. Some check for a
 * null view, while others pass the view straight through. Several methods are alternate names that
 * forward to setHeading or setPaneTitle, so every name behaves the same. All the WeakHashMap
 * fields point at one shared map.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.WeakHashMap;

/** Accessibility settings for the app's views: headings, pane titles, roles and state texts. */
public final class AccessibilityUtils {
    /** Per-view state that several screens keep beside their views. */
    public static final WeakHashMap viewMap = new WeakHashMap();
    /**
     * All five names refer to the same map, so an entry put under one name is visible under the
     * others, and keys must not clash between users. Weak keys drop an entry once its view is
     * collected.
     */
    public static final WeakHashMap tagCache = viewMap;
    public static final WeakHashMap registry = viewMap;
    public static final WeakHashMap animatorMap = viewMap;
    public static final WeakHashMap tagMap = viewMap;

    private AccessibilityUtils() {
    }

    public static void setHeading(View view, boolean heading) {
        if (view != null) {
            ViewCompat.setAccessibilityHeading(view, heading);
        }
    }

    /**
     * An alias of setHeading, including the null check.
     */
    public static void setAccessibilityHeading(View view, boolean heading) {
        setHeading(view, heading);
    }

    public static void setPaneTitle(View view, CharSequence title) {
        if (view != null) {
            ViewCompat.setAccessibilityPaneTitle(view, title);
        }
    }

    /**
     * applyTitle, setAccessibilityTitle, setTitle and setScreenTitle all forward to setPaneTitle
     * and keep its null check.
     */
    public static void applyTitle(View view, CharSequence title) {
        setPaneTitle(view, title);
    }

    public static void setAccessibilityTitle(View view, CharSequence title) {
        setPaneTitle(view, title);
    }

    public static void setTitle(View view, CharSequence title) {
        setPaneTitle(view, title);
    }

    public static void setAccessibilityDelegate(View view, AccessibilityDelegateCompat delegate) {
        ViewCompat.setAccessibilityDelegate(view, delegate);
    }

    public static void setStateDescription(View view, CharSequence state) {
        if (view != null) {
            ViewCompat.setStateDescription(view, state);
        }
    }

    /** Reads the view out as one focusable unit and announces its changes politely. */
    public static void setFocusableForAccessibility(View view, boolean focusable) {
        // Screen-reader focus makes the view read as one unit. The polite live region announces
        // changes without interrupting speech, and with false no live region is set.
        ViewCompat.setScreenReaderFocusable(view, focusable);
        ViewCompat.setAccessibilityLiveRegion(view, focusable
                ? ViewCompat.ACCESSIBILITY_LIVE_REGION_POLITE : ViewCompat.ACCESSIBILITY_LIVE_REGION_NONE);
    }

    /** Makes a card read as a button (or not). */
    public static void setButtonRole(View view, final boolean button) {
        // Any delegate the view already had is replaced, so a custom delegate set earlier is lost.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (button) {
                    // Reporting the Button class name makes screen readers announce the view as a
                    // button. With false, the default node info is left unchanged.
                    info.setClassName(Button.class.getName());
                }
            }
        });
    }

    public static void setAccessibleClickable(View view, boolean clickable) {
        // Clickable and focusable both follow the flag, so a non-clickable card also leaves the
        // focus order.
        view.setClickable(clickable);
        view.setFocusable(clickable);
        setButtonRole(view, clickable);
    }

    public static void apply(View view, boolean screenReaderFocusable) {
        // Sets only screen-reader focus. Unlike setFocusableForAccessibility, it leaves the live
        // region untouched.
        ViewCompat.setScreenReaderFocusable(view, screenReaderFocusable);
    }

    public static void announce(View view, CharSequence text) {
        if (view != null && text != null) {
            view.announceForAccessibility(text);
        }
    }

    public static void removeActionById(View view, int actionId) {
        ViewCompat.removeAccessibilityAction(view, actionId);
    }

    /** Tells accessibility services that the view's content changed. */
    public static void notifyStateChanged(View view, int changeTypes) {
        // changeTypes is a bitmask of AccessibilityEvent content-change flags. The event goes out
        // unchecked, skipping the checks that sendAccessibilityEvent makes.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setContentChangeTypes(changeTypes);
        view.sendAccessibilityEventUnchecked(event);
    }

    public static void saveAttributeData(View view, Context context, int[] styleable, AttributeSet set,
                                         TypedArray array, int defStyleAttr) {
        // defStyleRes is passed as 0.
        ViewCompat.saveAttributeDataForStyleable(view, context, styleable, set, array, defStyleAttr, 0);
    }

    public static void setScreenTitle(View view, CharSequence title) {
        setPaneTitle(view, title);
    }
}

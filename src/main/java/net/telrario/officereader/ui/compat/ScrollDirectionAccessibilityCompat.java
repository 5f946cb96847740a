/*
 * Resolves the scroll-in-direction accessibility action once per process on API 34 and later, and
 * returns null on older releases. The action is read from its public static field by reflection;
 * if that lookup fails, an action is built from the framework id with no label. Double-checked
 * locking on volatile fields makes the lookup run once and lets other threads see the finished
 * action.
 */
package net.telrario.officereader.ui.compat;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import unnamed.ErrorLog;

public final class ScrollDirectionAccessibilityCompat {
    private static final int SCROLL_IN_DIRECTION_ID = android.R.id.accessibilityActionScrollInDirection;
    private static volatile AccessibilityNodeInfo.AccessibilityAction action;
    /**
     * Set only after action is assigned, so a thread that reads true through this volatile also
     * sees the stored action.
     */
    private static volatile boolean resolved;

    private ScrollDirectionAccessibilityCompat() {
    }

    public static AccessibilityNodeInfo.AccessibilityAction getAction() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return null;
        }
        if (!resolved) {
            synchronized (ScrollDirectionAccessibilityCompat.class) {
                if (!resolved) {
                    action = Api34Impl.lookupAction();
                    if (action == null) {
                        // A null lookup result is replaced by an unlabeled action carrying the
                        // same id, so on API 34 and later callers never receive null.
                        action = new AccessibilityNodeInfo.AccessibilityAction(SCROLL_IN_DIRECTION_ID, null);
                    }
                    resolved = true;
                }
            }
        }
        return action;
    }

    static final class Api34Impl {
        private Api34Impl() {
        }

        public static AccessibilityNodeInfo.AccessibilityAction lookupAction() {
            try {
                return (AccessibilityNodeInfo.AccessibilityAction) AccessibilityNodeInfo.AccessibilityAction.class
                        .getField("ACTION_SCROLL_IN_DIRECTION").get(null);
            } catch (NoSuchFieldException ignored) {
                // A missing field is not logged; the caller falls back to building the action from
                // the id.
                return null;
            } catch (IllegalAccessException e) {
                ErrorLog.warn("Public accessibility action is inaccessible", e);
                return null;
            }
        }
    }
}

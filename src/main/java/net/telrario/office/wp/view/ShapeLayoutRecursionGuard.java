/*
 * Tracks, per thread, which shape groups and which (shape, index) textbox pairs are being laid out
 * right now, so that a layout pass that re-enters the same item can detect it. The enter methods
 * return false when the item is already active. Each successful enter is meant to be paired with
 * its exit, and the exits release the thread-local storage once nothing is active.
 */
package net.telrario.office.wp.view;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.MathUtils;

final class ShapeLayoutRecursionGuard {
    private static final ThreadLocal<Map<Object, Set<Integer>>> ACTIVE_TEXTBOXES = ThreadLocal.withInitial(HashMap::new);
    private static final ThreadLocal<Set<Object>> ACTIVE_GROUPS = ThreadLocal.withInitial(ShapeLayoutRecursionGuard::createIdentitySet);

    private ShapeLayoutRecursionGuard() {
    }

    public static boolean enterGroup(Object group) {
        return ACTIVE_GROUPS.get().add(group);
    }

    public static boolean enterTextbox(Object shape, int index) {
        Map<Object, Set<Integer>> textboxes = ACTIVE_TEXTBOXES.get();
        Set<Integer> indexes = textboxes.get(shape);
        if (indexes == null) {
            indexes = new HashSet<>();
            textboxes.put(shape, indexes);
        }

        // Set.add returns false when the index is already present for this shape, which is how a
        // nested entry into the same textbox is detected.
        return indexes.add(index);
    }

    public static void exitGroup(Object group) {
        Set<Object> groups = ACTIVE_GROUPS.get();
        groups.remove(group);
        if (groups.isEmpty()) {
            // Dropping the thread-local once it is empty leaves no set attached to the thread. The
            // next get() builds a fresh one through withInitial.
            ACTIVE_GROUPS.remove();
        }
    }

    public static void exitTextbox(Object shape, int index) {
        Map<Object, Set<Integer>> textboxes = ACTIVE_TEXTBOXES.get();
        Set<Integer> indexes = textboxes.get(shape);
        // An exit with no matching enter is ignored, apart from the empty map that get() creates
        // and then discards.
        if (indexes != null) {
            indexes.remove(index);
            if (indexes.isEmpty()) {
                textboxes.remove(shape);
            }

            if (textboxes.isEmpty()) {
                ACTIVE_TEXTBOXES.remove();
            }
        }

    }

    private static Set createIdentitySet() {
        return MathUtils.newIdentitySet();
    }

}

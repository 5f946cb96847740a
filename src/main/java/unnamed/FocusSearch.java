/*
 * Static geometry helpers for moving focus between Rects in one of the four View.FOCUS directions:
 * left, up, right and down. Overlap, ordering, gap and center distance are each computed
 * per direction, and isBetterCandidate combines overlap and gap to rank two candidates. Any other
 * direction logs an error and yields false or 0. mergeOptionalMap is a separate merge of two
 * OptionalMaps.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

public abstract class FocusSearch {
    public static boolean isBetterCandidate(int direction, Rect source, Rect rect1, Rect rect2) {
        boolean overlapping1 = isOverlappingInDirection(direction, source, rect1);
        // rect1 can only win when it overlaps the source across the direction and rect2 does not;
        // every other case returns false.
        if (!isOverlappingInDirection(direction, source, rect2) && overlapping1) {
            // If rect2 is not wholly past the source's leading edge, for example source.left <
            // rect2.right when moving left, rect1 wins outright.
            if (direction != View.FOCUS_LEFT) {
                if (direction != View.FOCUS_UP) {
                    if (direction != View.FOCUS_RIGHT) {
                        if (direction != View.FOCUS_DOWN) {
                            AppLogger.error("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                            return false;
                        } else if (source.bottom > rect2.top) {
                            return true;
                        }
                    } else if (source.right > rect2.left) {
                        return true;
                    }
                } else if (source.top < rect2.bottom) {
                    return true;
                }
            } else if (source.left < rect2.right) {
                return true;
            }
            // For left and right, overlap alone decides once rect2 lies wholly beyond the source.
            if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
                return true;
            }
            int gap = getGapDistance(direction, source, rect1);
            // distance from the source to the far edge of the second candidate
            int max = Math.max(1, direction != View.FOCUS_LEFT ? direction != View.FOCUS_UP ? direction != View.FOCUS_RIGHT ? direction != View.FOCUS_DOWN ? -1 : rect2.bottom - source.bottom : rect2.right - source.right : source.top - rect2.top : source.left - rect2.left);
            // Example, down: source bottom 100 and rect1 top 130 give gap 30, and rect2 bottom 200
            // gives max 100, so rect1 wins; the floor of 1 lets a zero gap beat a zero distance.
            return gap < max;
        }
        return false;
    }

    public static boolean isOverlappingInDirection(int direction, Rect source, Rect rect1) {
        if (!(direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT)) {
            if (direction != View.FOCUS_UP) {
                if (direction != View.FOCUS_DOWN) {
                    AppLogger.error("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                    return false;
                }
            }
            // Edges that merely touch count as overlapping because the comparisons are strict.
            if (rect1.right < source.left || rect1.left > source.right) {
                return false;
            }
            return true;
        }
        if (rect1.bottom < source.top || rect1.top > source.bottom) {
            return false;
        }
        return true;
    }

    public static boolean isFartherInDirection(int direction, Rect rect, Rect rect1) {
        if (direction != View.FOCUS_LEFT) {
            if (direction != View.FOCUS_UP) {
                if (direction != View.FOCUS_RIGHT) {
                    if (direction != View.FOCUS_DOWN) {
                        AppLogger.error("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                        return false;
                    }
                    int top = rect.top;
                    int top1 = rect1.top;
                    // True when rect1's top and bottom both lie below rect's, for example rect top
                    // 0 bottom 10 against rect1 top 5 bottom 20.
                    if ((top < top1 || rect.bottom <= top1) && rect.bottom < rect1.bottom) {
                        return true;
                    }
                    return false;
                } else if ((rect.left < rect1.left || rect.right <= rect1.left) && rect.right < rect1.right) {
                    return true;
                } else {
                    return false;
                }
            } else if ((rect.bottom > rect1.bottom || rect.top >= rect1.bottom) && rect.top > rect1.top) {
                return true;
            } else {
                return false;
            }
        } else if ((rect.right > rect1.right || rect.left >= rect1.right) && rect.left > rect1.left) {
            return true;
        } else {
            return false;
        }
    }

    public static int getGapDistance(int direction, Rect rect1, Rect rect2) {
        int edge;
        int otherEdge;
        if (direction == View.FOCUS_LEFT) {
            edge = rect1.left;
            otherEdge = rect2.right;
        } else if (direction == View.FOCUS_UP) {
            edge = rect1.top;
            otherEdge = rect2.bottom;
        } else if (direction == View.FOCUS_RIGHT) {
            edge = rect2.left;
            otherEdge = rect1.right;
        } else if (direction != View.FOCUS_DOWN) {
            AppLogger.error("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            return 0;
        } else {
            edge = rect2.top;
            otherEdge = rect1.bottom;
        }
        // Clamped at 0 so overlapping rects have no gap: moving left, rect1.left 100 and
        // rect2.right 60 give 40, but rect2.right 120 gives 0.
        return Math.max(0, edge - otherEdge);
    }

    public static int getCenterDistance(int direction, Rect rect1, Rect rect2) {
        int center;
        int otherStart;
        int otherHalf;
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            center = rect1.top + (rect1.height() / 2);
            otherStart = rect2.top;
            otherHalf = rect2.height() / 2;
        } else if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
            center = rect1.left + (rect1.width() / 2);
            otherStart = rect2.left;
            otherHalf = rect2.width() / 2;
        } else {
            AppLogger.error("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            return 0;
        }
        // Distance between centers on the axis across the direction, with halves truncated; top 0
        // height 10 and top 4 height 3 both center at 5, giving 0.
        return Math.abs(center - (otherStart + otherHalf));
    }

    public static final OptionalMap mergeOptionalMap(Object obj, Object obj2) {
        OptionalMap optionalMap = (OptionalMap) obj;
        OptionalMap optionalMap2 = (OptionalMap) obj2;
        // An empty second map returns the first unchanged; otherwise an immutable first map is
        // copied, while a mutable one is modified in place and returned.
        if (!optionalMap2.isEmpty()) {
            if (!optionalMap.mutable) {
                optionalMap = optionalMap.mutableCopy();
            }
            optionalMap.checkMutable();
            if (!optionalMap2.isEmpty()) {
                optionalMap.putAll(optionalMap2);
            }
        }
        return optionalMap;
    }
}

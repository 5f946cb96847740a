package com.github.barteksc.pdfviewer;

/** How many parts a scroll preview may render: the faster the view moves, the fewer. */
final class RenderPolicy {
    private RenderPolicy() {
    }

    /** velocity in view extents per second: 8 parts when slow, down to 1 from 4 extents a second. */
    static int scrollParts(float velocity) {
        if (velocity >= 4f) {
            return 1;
        }
        if (velocity >= 2f) {
            return 2;
        }
        if (velocity >= 1f) {
            return 4;
        }
        return 8;
    }
}

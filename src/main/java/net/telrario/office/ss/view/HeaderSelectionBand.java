/*
 * Accumulates the pixel span covered by header cells whose model index lies in first..last.
 */
package net.telrario.office.ss.view;

final class HeaderSelectionBand {
    private int first;
    private int last;
    float start;
    float end;

    public HeaderSelectionBand() {
    }

    public void reset(int first, int last) {
        this.first = first;
        this.last = last;
        // Infinite bounds let the first included cell set both start and end. enabled() is false
        // when first exceeds last.
        start = Float.POSITIVE_INFINITY;
        end = Float.NEGATIVE_INFINITY;
    }

    public boolean enabled() {
        return first <= last;
    }

    public boolean include(int model, float start, float end) {
        if (model < first || model > last || end <= start) {
            return false;
        }
        this.start = Math.min(this.start, start);
        this.end = Math.max(this.end, end);
        return true;
    }
}

package net.telrario.officereader.model.comparators;

import java.util.Comparator;

import net.telrario.officereader.model.StarItem;

/**
 * StarItem comparator when it was starred, oldest first; null items sort last.
 */
public final class StarItemDateComparator implements Comparator<StarItem> {
    @Override
    public int compare(final StarItem a, final StarItem b) {
        if (a == null) return b == null ? 0 : 1;
        if (b == null) return -1;
        return Long.compare(a.openTimestamp, b.openTimestamp);
    }
}

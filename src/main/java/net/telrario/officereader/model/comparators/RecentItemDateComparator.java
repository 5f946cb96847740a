package net.telrario.officereader.model.comparators;

import java.util.Comparator;

import net.telrario.officereader.model.RecentItem;

/**
 * RecentItem comparator when it was last opened, oldest first; null items sort last.
 */
public final class RecentItemDateComparator implements Comparator<RecentItem> {
    @Override
    public int compare(final RecentItem a, final RecentItem b) {
        if (a == null) return b == null ? 0 : 1;
        if (b == null) return -1;
        return Long.compare(a.openTimestamp, b.openTimestamp);
    }
}

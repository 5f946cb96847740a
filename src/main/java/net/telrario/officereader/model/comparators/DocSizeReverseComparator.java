package net.telrario.officereader.model.comparators;

import java.util.Comparator;

import net.telrario.officereader.model.DocItem;

/**
 * DocItem comparator by file size, largest first; null items sort last.
 */
public final class DocSizeReverseComparator implements Comparator<DocItem> {
    @Override
    public int compare(final DocItem a, final DocItem b) {
        if (a == null) return b == null ? 0 : 1;
        if (b == null) return -1;
        return Long.compare(b.getSize(), a.getSize());
    }
}

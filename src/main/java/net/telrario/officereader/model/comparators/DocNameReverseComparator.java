/*
 * Exact inverse of DocNameComparator: non-null items come before null items, non-null titles
 * before null titles, and titles run in descending order after upper-casing.
 */
package net.telrario.officereader.model.comparators;

import java.util.Comparator;
import java.util.Locale;

import net.telrario.officereader.model.DocItem;

/**
 * DocItem reverse-comparator
 */
public final class DocNameReverseComparator implements Comparator<DocItem> {
    @Override
    public int compare(final DocItem a, final DocItem b) {
        // A non-null a returns -1 against a null b, which keeps null items at the end.
        if (b == null) return a == null ? 0 : -1;
        if (a == null) return 1;

        String nameA = a.title;
        String nameB = b.title;

        if (nameA == null) {
            if (nameB == null) {
                return 0;
            }

            return 1;
        }

        if (nameB == null) return -1;

        // The operands are swapped, so "Banana" sorts before "apple": BANANA is compared against
        // APPLE.
        return nameB.toUpperCase(Locale.getDefault()).compareTo(nameA.toUpperCase(Locale.getDefault()));
    }
}

/*
 * Orders DocItem values by title with nulls first: a null item sorts before any item, and a null
 * title sorts before any non-null title.
 */
package net.telrario.officereader.model.comparators;

import java.util.Comparator;
import java.util.Locale;

import net.telrario.officereader.model.DocItem;

/**
 * DocItem comparator
 */
public final class DocNameComparator implements Comparator<DocItem> {
    @Override
    public int compare(final DocItem a, final DocItem b) {
        // Two nulls compare equal, so a list holding several null items stays valid for sorting.
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;

        String nameA = a.title;
        String nameB = b.title;

        if (nameA == null) {
            return nameB == null ? 0 : -1;
        }

        if (nameB == null) return 1;

        // Both titles are upper-cased in the default locale first, so "apple" and "Banana" compare
        // as "APPLE" and "BANANA", and apple sorts first.
        return nameA.toUpperCase(Locale.getDefault()).compareTo(nameB.toUpperCase(Locale.getDefault()));
    }
}

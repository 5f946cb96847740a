/*
 * Orders RecentItem values by fileName, ascending after upper-casing in the default locale, with
 * null items and null names placed before every non-null one.
 */
package net.telrario.officereader.model.comparators;

import java.util.Comparator;
import java.util.Locale;

import net.telrario.officereader.model.RecentItem;

/**
 * Edit RecentItem comparator
 */
public final class RecentItemNameComparator implements Comparator<RecentItem> {
    @Override
    public int compare(final RecentItem a, final RecentItem b) {
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;

        String nameA = a.fileName;
        String nameB = b.fileName;

        if (nameA == null) {
            return nameB == null ? 0 : -1;
        }

        if (nameB == null) return 1;

        // Upper-casing both names first makes "report.ods" and "Report.ods" compare equal (0).
        return nameA.toUpperCase(Locale.getDefault()).compareTo(nameB.toUpperCase(Locale.getDefault()));
    }
}

/*
 * Reverse of StarItemNameComparator: fileName descending after upper-casing, with null items and
 * then null names pushed after all named items.
 */
package net.telrario.officereader.model.comparators;

import java.util.Comparator;
import java.util.Locale;

import net.telrario.officereader.model.StarItem;

/**
 * Edit StarItem reverse-comparator
 */
public final class StarItemNameReverseComparator implements Comparator<StarItem> {
    @Override
    public int compare(final StarItem a, final StarItem b) {
        // Null checks start with b, so a present item wins over a missing one and nulls collect at
        // the tail.
        if (b == null) return a == null ? 0 : -1;
        if (a == null) return 1;

        String nameA = a.fileName;
        String nameB = b.fileName;

        if (nameA == null) {
            if (nameB == null) {
                return 0;
            }

            return 1;
        }

        if (nameB == null) return -1;

        // Comparing b's name against a's yields descending order, for example "Z.ods" before
        // "a.ods".
        return nameB.toUpperCase(Locale.getDefault()).compareTo(nameA.toUpperCase(Locale.getDefault()));
    }
}

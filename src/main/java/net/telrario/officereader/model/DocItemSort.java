package net.telrario.officereader.model;

import java.util.List;

import net.telrario.officereader.model.comparators.DocDateComparator;
import net.telrario.officereader.model.comparators.DocDateReverseComparator;
import net.telrario.officereader.model.comparators.DocNameComparator;
import net.telrario.officereader.model.comparators.DocNameReverseComparator;
import net.telrario.officereader.model.comparators.DocSizeComparator;
import net.telrario.officereader.model.comparators.DocSizeReverseComparator;

/**
 * Sorts documents in place by a sort option code: 0 name, 1 name reversed, 2 newest first, 3 oldest
 * first, 4 largest first, 5 smallest first; any other code leaves the order as it is.
 */
public final class DocItemSort {
    public static void sort(List<DocItem> items, int sortOption) {
        switch (sortOption) {
            case 0: items.sort(new DocNameComparator()); break;
            case 1: items.sort(new DocNameReverseComparator()); break;
            case 2: items.sort(new DocDateReverseComparator()); break;
            case 3: items.sort(new DocDateComparator()); break;
            case 4: items.sort(new DocSizeReverseComparator()); break;
            case 5: items.sort(new DocSizeComparator()); break;
            default: break;
        }
    }
}

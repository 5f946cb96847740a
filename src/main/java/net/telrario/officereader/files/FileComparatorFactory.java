/*
 * Turns a stored sort-option index into the file comparator used for ordering file lists.
 */
package net.telrario.officereader.files;

import com.ralderen.file.comparators.FileDateComparator;
import com.ralderen.file.comparators.FileDateReverseComparator;
import com.ralderen.file.comparators.FileNameComparator;
import com.ralderen.file.comparators.FileNameReverseComparator;
import com.ralderen.file.comparators.FileSizeComparator;
import com.ralderen.file.comparators.FileSizeReverseComparator;

import java.io.File;
import java.util.Comparator;

public class FileComparatorFactory {

    /**
     * Index 0 means name and 1 means name reversed. Index 2 means date reversed and 3 means date.
     * Index 4 means size reversed and 5 means size. For date and size, the reversed variant comes
     * first in each pair. Any other index, including negatives, falls back to reversed date, so 7
     * gives the same comparator as 2.
     */
    public static Comparator<File> create(int index) {
        if (index == 0) {
            return new FileNameComparator();
        }
        else if (index == 1) {
            return new FileNameReverseComparator();
        }
        else if (index == 2) {
            return new FileDateReverseComparator();
        }
        else if (index == 3) {
            return new FileDateComparator();
        }
        else if (index == 4) {
            return new FileSizeReverseComparator();
        }
        else if (index == 5) {
            return new FileSizeComparator();
        }
        // default
        return new FileDateReverseComparator();
    }
}

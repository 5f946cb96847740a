package com.ralderen.file.comparators;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by size, largest first; folders always come before files.
 */
public final class FileSizeReverseComparator implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        if (a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
        }
        return Long.compare(b.length(), a.length());
    }
}

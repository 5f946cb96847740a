package com.ralderen.file.comparators;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by modification time, oldest first; folders always come before files.
 */
public final class FileDateComparator implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        if (a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
        }
        return Long.compare(a.lastModified(), b.lastModified());
    }
}

package com.ralderen.file.comparators;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, ignoring case, A to Z; folders always come before files.
 */
public final class FileNameComparator implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        if (a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
        }
        return a.getName().compareToIgnoreCase(b.getName());
    }
}

/*
 * Captures a file's path, name, type, size and modification time once at construction and supplies
 * comparators for sorting these snapshots. Later changes on disk aren't reflected, and a missing
 * file reads as a non-directory with size and time 0.
 */
package com.ralderen.file;

import java.io.File;
import java.util.Comparator;

public final class FileMetadata {
    public final File file;
    public final String path;
    public final String name;
    public final boolean directory;
    public final long size;
    public final long modified;

    public FileMetadata(File file) {
        this.file = file;
        path = file.getAbsolutePath();
        name = file.getName();
        directory = file.isDirectory();
        size = file.length();
        modified = file.lastModified();
    }

    /**
     * Codes: 0 name ascending, 1 name descending, 3 size ascending, 4 size descending, 5 modified
     * ascending; 2 and any other value mean modified descending.
     */
    public static Comparator<FileMetadata> comparator(int sortCode) {
        Comparator<FileMetadata> byName = FileMetadata::compareByName;
        Comparator<FileMetadata> primary;
        switch (sortCode) {
            case 0:
                primary = byName;
                break;
            case 1:
                primary = byName.reversed();
                break;
            case 3:
                primary = Comparator.comparingLong(FileMetadata::getFileSize);
                break;
            case 4:
                primary = Comparator.comparingLong(FileMetadata::getSize).reversed();
                break;
            case 5:
                primary = Comparator.comparingLong(FileMetadata::getLastModified);
                break;
            default:
                primary = Comparator.comparingLong(FileMetadata::getModified).reversed();
        }
        // 目录排在文件前面，再按所选方式排序，最后按名称和路径区分
        return Comparator
                .<FileMetadata, Boolean>comparing(FileMetadata::isFile)
                .thenComparing(primary)
                .thenComparing(byName)
                .thenComparing(FileMetadata::getPath);
    }

    public static long getLastModified(FileMetadata item) {
        return item.modified;
    }

    public static long getModified(FileMetadata item) {
        return item.modified;
    }

    public static long getFileSize(FileMetadata item) {
        return item.size;
    }

    public static long getSize(FileMetadata item) {
        return item.size;
    }

    /**
     * Boxed so Comparator.comparing can use Boolean's natural order, where false (a directory)
     * sorts before true.
     */
    public static Boolean isFile(FileMetadata item) {
        return !item.directory;
    }

    public static String getPath(FileMetadata item) {
        return item.path;
    }

    /**
     * Case-insensitive, so "Readme" and "README" compare equal here and the final path comparison
     * decides their order.
     */
    public static int compareByName(FileMetadata a, FileMetadata b) {
        return a.name.compareToIgnoreCase(b.name);
    }
}

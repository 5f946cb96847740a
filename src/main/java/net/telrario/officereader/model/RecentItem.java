/*
 * Records one recently opened file: its path, an optional data string and type, the time it was
 * opened, and file facts read from disk. The four-argument newInstance stores the given values
 * first, then reads the file's name, last-modified time and size. The two-argument form passes a
 * null data string and type. The detail text pairs the size with the open time, not with
 * lastModified.
 */
package net.telrario.officereader.model;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

import unnamed.ConstructorMarker;
import unnamed.ErrorFactory;
import unnamed.ErrorLogger;
import unnamed.FileExtensionUtils;

public final class RecentItem extends AbsItem {
    public static final Companion Companion = new Companion(null);
    public String dataString;
    public String dataType;
    public String detail = "";
    public String fileFullPath;
    public String fileName;
    public long lastModified;
    public long openTimestamp;
    public long size;

    public static final RecentItem newInstance(String fileFullPath, String dataString, String dataType, long openTimestamp) {
        return Companion.newInstance(fileFullPath, dataString, dataType, openTimestamp);
    }

    public static final RecentItem newInstance(String filePath, long openTimestamp) {
        return Companion.newInstance(filePath, openTimestamp);
    }

    /**
     * Rebuilt from size and openTimestamp on each call, so it reflects later changes to those
     * fields, unlike the detail field.
     */
    public final String getDetail() {
        return ErrorFactory.concat(FileExtensionUtils.formatSize(this.size), " | ", FileExtensionUtils.formatDate(this.openTimestamp));
    }

    /**
     * Returns "-" when fileName was never set, for example when the path passed to newInstance was
     * null.
     */
    public final String getTitle() {
        String name = this.fileName;
        return name == null ? "-" : name;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }

        public final RecentItem newInstance(String fileFullPath, String dataString, String dataType, long openTimestamp) {
            RecentItem recentItem = new RecentItem();
            recentItem.fileFullPath = fileFullPath;
            recentItem.dataString = dataString;
            recentItem.dataType = dataType;
            recentItem.openTimestamp = openTimestamp;
            // Any failure is passed to ErrorLogger.log and the item is still returned. A null path
            // leaves fileName null. An unreadable or missing file leaves lastModified and size at
            // 0 and detail empty, with fileName already set.
            try {
                File file = new File(fileFullPath);
                recentItem.fileName = file.getName();
                BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
                recentItem.lastModified = attrs.lastModifiedTime().toMillis();
                recentItem.size = attrs.size();
                recentItem.detail = FileExtensionUtils.formatSize(recentItem.size) + " | " + FileExtensionUtils.formatDate(recentItem.openTimestamp);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return recentItem;
        }

        public final RecentItem newInstance(String filePath, long openTimestamp) {
            return newInstance(filePath, null, null, openTimestamp);
        }
    }
}

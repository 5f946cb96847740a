/*
 * Records one starred file: its path and a timestamp given by the caller, plus the name,
 * last-modified time and size read from disk. newInstance stores the path and timestamp first,
 * then fills in the file facts. The detail text pairs the size with that timestamp, not with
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

public final class StarItem extends AbsItem {
    public static final Companion Companion = new Companion(null);
    public String detail = "";
    public String fileFullPath;
    public String fileName;
    private long lastModified;
    public long openTimestamp;
    private long size;

    public static final StarItem newInstance(String fileFullPath, long openTimestamp) {
        return Companion.newInstance(fileFullPath, openTimestamp);
    }

    public final long getLastModified() {
        return this.lastModified;
    }

    public final void setLastModified(long value) {
        this.lastModified = value;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setSize(long value) {
        this.size = value;
    }

    /**
     * Built afresh from size and openTimestamp on each call, whereas the detail field keeps the
     * text made at creation.
     */
    public final String getDetail() {
        return ErrorFactory.concat(FileExtensionUtils.formatSize(this.size), " | ", FileExtensionUtils.formatDate(this.openTimestamp));
    }

    /**
     * Gives "-" when fileName is null, which happens when newInstance received a null path.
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

        public final StarItem newInstance(String fileFullPath, long openTimestamp) {
            StarItem recentItem = new StarItem();
            recentItem.fileFullPath = fileFullPath;
            recentItem.openTimestamp = openTimestamp;
            // Errors are handed to ErrorLogger.log and the partly filled item is returned. If the
            // file cannot be read, fileName is set but lastModified and size stay 0 and detail
            // stays empty.
            try {
                File file = new File(fileFullPath);
                recentItem.fileName = file.getName();
                BasicFileAttributes readAttributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
                recentItem.setLastModified(readAttributes.lastModifiedTime().toMillis());
                recentItem.setSize(readAttributes.size());
                recentItem.detail = FileExtensionUtils.formatSize(recentItem.getSize()) + " | " + FileExtensionUtils.formatDate(recentItem.openTimestamp);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return recentItem;
        }
    }
}

/*
 * Describes one document file: its id, path, names, MIME type, size and modification time, plus a
 * title and a detail string derived from them. The seven-argument newInstance stores the values,
 * derives fileName from the path, then calls initTitle and initDetail in that order. The path-only
 * newInstance reads the name, time and length from the file and feeds them to the same factory.
 * getDetail always rebuilds its text from the current fields, while the detail field is a snapshot
 * taken at creation.
 */
package net.telrario.officereader.model;

import java.io.File;

import unnamed.ConstructorMarker;
import unnamed.ErrorFactory;
import unnamed.FileExtensionUtils;
import unnamed.FileTypeChecks;
import unnamed.MathHelper;

public final class DocItem extends AbsItem {
    public static final Companion Companion = new Companion(null);
    private long dateModified;
    public String data;
    public String detail;
    private String displayName;
    public String fileName;
    public long id;
    private String mimeType;
    private long size;
    public String title;

    public static final DocItem newInstance(String dataPath) {
        return Companion.newInstance(dataPath);
    }

    public static final DocItem newInstance(long id, String title, String displayName, String data, String mimeType, long dateModified, long size) {
        return Companion.newInstance(id, title, displayName, data, mimeType, dateModified, size);
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final void setDisplayName(String apply) {
        this.displayName = apply;
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final void setMimeType(String apply) {
        this.mimeType = apply;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setSize(long value) {
        this.size = value;
    }

    public final long getDateModified() {
        return this.dateModified;
    }

    public final void setDateModified(long value) {
        this.dateModified = value;
    }

    /**
     * The title becomes the first of fileName and displayName that FileTypeChecks.isNotBlank accepts; if it
     * accepts neither, the title keeps the value passed to the factory.
     */
    public final void initTitle() {
        if (FileTypeChecks.isNotBlank(this.fileName)) {
            this.title = this.fileName;
        } else if (FileTypeChecks.isNotBlank(this.displayName)) {
            this.title = this.displayName;
        }
    }

    /**
     * Computed once from size and dateModified; later setSize or setDateModified calls leave this
     * field stale, unlike getDetail.
     */
    public final void initDetail() {
        this.detail = ErrorFactory.concat(FileExtensionUtils.formatSize(this.size), " | ", FileExtensionUtils.formatDate(this.dateModified));
    }

    public final String getDetail() {
        return ErrorFactory.concat(FileExtensionUtils.formatSize(this.size), " | ", FileExtensionUtils.formatDate(this.dateModified));
    }

    /**
     * Prefers a non-empty fileName, then a non-empty title, and returns " - " when both are null
     * or empty; displayName is never consulted here.
     */
    public final String displayTitle() {
        CharSequence name = this.fileName;
        if (name == null || name.length() == 0) {
            CharSequence titleText = this.title;
            if (titleText == null || titleText.length() == 0) return " - ";
            else {
                return this.title;
            }
        } else {
            return this.fileName;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("DocItem{id=");
        builder.append(this.id);
        builder.append(", title='");
        builder.append(this.title);
        MathHelper.appendAll(builder, "', displayName='", this.displayName, "', data='", this.data);
        MathHelper.appendAll(builder, "', fileName='", this.fileName, "', mimeType='", this.mimeType);
        ErrorFactory.appendBetween(builder, "', size=", this.size, ", dateModified=");
        return builder.append(this.dateModified).append(", detail=").append(this.detail).append("}").toString();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }

        public final DocItem newInstance(long id, String title, String displayName, String dataPath, String mimeType, long dateModified, long size) {
            DocItem docItem = new DocItem();
            docItem.id = id;
            docItem.title = title;
            docItem.setDisplayName(displayName);
            docItem.data = dataPath;
            docItem.setMimeType(mimeType);
            docItem.setDateModified(dateModified);
            docItem.setSize(size);
            // fileName is the last path segment, for example "/sdcard/Docs/report.docx" gives
            // "report.docx". With a null path it stays null, and initTitle can only use
            // displayName.
            if (dataPath != null) {
                docItem.fileName = new File(dataPath).getName();
            }
            docItem.initTitle();
            docItem.initDetail();
            return docItem;
        }

        /**
         * dataPath must be non-null, because new File(null) throws NullPointerException. For a
         * missing file, File.lastModified and length return 0, so the item is still built with
         * size 0 and time 0; its id is 0 and mimeType is empty.
         */
        public final DocItem newInstance(String dataPath) {
            File file = new File(dataPath);
            return newInstance(0L, file.getName(), file.getName(), dataPath, "", file.lastModified(), file.length());
        }
    }
}

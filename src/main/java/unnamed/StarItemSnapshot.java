/*
 * Copies a StarItem's path, name, open time, detail, last-modified time and size into final
 * fields, so later reassignment of the item's fields does not change the snapshot. A null item
 * gives null strings and zero numbers.
 */
package unnamed;

import net.telrario.officereader.model.StarItem;

public final class StarItemSnapshot {
    public final String filePath;
    public final String fileName;
    public final long openTime;
    public final String detail;
    public final long lastModified;
    public final long size;

    public StarItemSnapshot(StarItem item) {
        filePath = item == null ? null : item.fileFullPath;
        fileName = item == null ? null : item.fileName;
        openTime = item == null ? 0 : item.openTimestamp;
        lastModified = item == null ? 0 : item.getLastModified();
        size = item == null ? 0 : item.getSize();
        detail = item == null ? null : item.detail;
    }
}

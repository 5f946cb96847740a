package unnamed;

import net.telrario.officereader.model.RecentItem;

// A recent file as the list diff compares it: path, name, detail, size, modification and open time.
public final class RecentItemEntry extends FileEntry {
    public RecentItemEntry(RecentItem item) {
        id = item.fileFullPath;
        path = item.fileFullPath;
        title = item.fileName;
        subtitle = item.detail;
        size = item.size;
        modified = item.lastModified;
        tag = item.openTimestamp;
    }
}

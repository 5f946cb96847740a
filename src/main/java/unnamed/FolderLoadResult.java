package unnamed;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

// One listing of a folder: its shown entries in order, their detail lines, which of them are
// folders, and the selection to keep.
public final class FolderLoadResult {
    public final List<File> items;
    public final Map<String, String> details;
    public final Set<String> hiddenItems;
    public final List selection;

    public FolderLoadResult(List<File> items, Map<String, String> details, Set<String> hiddenItems, List selection) {
        this.items = items;
        this.details = details;
        this.hiddenItems = hiddenItems;
        this.selection = selection;
    }
}

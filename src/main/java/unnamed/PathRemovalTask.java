package unnamed;

import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.services.BookmarkService;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.RecentService;

// Forgets a deleted file's path: 0/3 in the recent list, 1/4 in the starred list, 2/5 its bookmarks;
// 5 (the path as selected) also tells the open screens that the file is gone.
public final class PathRemovalTask implements Runnable {
    public final String path;
    public final byte kind;

    public PathRemovalTask(String path, byte kind) {
        this.path = path;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
            case 3:
                new RecentService().deleteItem(path);
                break;
            case 1:
            case 4:
                new FavoritesService().delete(path);
                break;
            default:
                BookmarkService.newInstance().delete(path);
                if (kind == 5) {
                    FileEventDispatcher.getInstance().notifyFileDeleted(path);
                }
        }
    }
}

package unnamed;

import android.content.Context;

import net.telrario.officereader.services.RememberService;
import net.telrario.officereader.tasks.ThumbnailManager;

// Clean-up after a file was deleted: 1 and 2 drop its cached thumbnail, 3 its remembered reading state.
public final class CacheCleanupTask implements Runnable {
    public final Context context;
    public final String path;
    public final byte kind;

    public CacheCleanupTask(Context context, String path, byte kind) {
        this.context = context;
        this.path = path;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            new RememberService(context).clear(RememberService.toCacheKey(path));
        } else {
            ThumbnailManager.deleteThumbnail(context, path);
        }
    }
}

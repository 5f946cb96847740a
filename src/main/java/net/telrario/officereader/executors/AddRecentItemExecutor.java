package net.telrario.officereader.executors;

import android.content.Context;

import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.services.RecentService;

/**
 * Puts an opened document at the top of the recent list. For a cached copy the original uri and
 * type are kept with it, so the entry still names where the document came from.
 */
public final class AddRecentItemExecutor extends AbsExecutor {
    private final String dataString;
    private final String dataType;

    public AddRecentItemExecutor(Context context, String filePath) {
        this(context, filePath, null, null);
    }

    public AddRecentItemExecutor(Context context, String filePath, String dataString, String dataType) {
        this.context = context;
        this.filePath = filePath;
        this.dataString = dataString;
        this.dataType = dataType;
    }

    @Override
    public void execute() {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }
        new RecentService().addItem(RecentItem.newInstance(filePath, dataString, dataType,
                System.currentTimeMillis()));
    }
}

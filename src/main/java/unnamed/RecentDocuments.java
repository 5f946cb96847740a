/* Puts a file the app made (a converted document) on the recent list. */
package unnamed;

import android.content.Context;

import java.io.File;

import net.telrario.officereader.executors.AddRecentItemExecutor;

public final class RecentDocuments {
    private RecentDocuments() {
    }

    public static void record(Context context, File file) {
        new AddRecentItemExecutor(context, file.getPath()).execute();
    }
}

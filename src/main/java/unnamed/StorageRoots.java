package unnamed;

import android.content.Context;

import java.io.File;

// Remembers the storage root that file lists start from and makes sure the app's folders exist under it.
public final class StorageRoots {
    public static volatile File root;

    public static void init(Context context, File rootFolder) {
        root = rootFolder;
        File appFolder = new File(rootFolder, "Office Reader");
        new File(appFolder, "Converted Files").mkdirs();
    }
}

package unnamed;

import java.io.File;

/** Whether a large-text session can only be saved as a copy: the file is the app's cached copy of shared content, or it can't be written back (a resumed dirty session whose file is gone included). */
public final class CacheStateCalculator {
    public static boolean calculate(boolean cachedCopy, boolean resumingDirty, File file) {
        if (cachedCopy || file == null) {
            return true;
        }
        return resumingDirty ? !file.isFile() || !file.canWrite() : !file.canWrite();
    }
}

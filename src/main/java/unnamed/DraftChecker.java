/* Decides whether a restored editor draft no longer matches its source file. */
package unnamed;

import java.io.File;

public abstract class DraftChecker {
    /**
     * True when a draft was restored for a real (not cached) source that is gone or unreadable,
     * so the draft cannot be saved back over it.
     */
    public static boolean isChangedOutsideEditor(File source, boolean cached, boolean draftRestored) {
        if (!draftRestored || cached) return false;
        try {
            return source == null || !source.isFile() || !source.canRead();
        } catch (SecurityException e) {
            return true;
        }
    }
}

/* Decides whether a text document loaded for editing may be saved back over its own file. */
package unnamed;

import java.io.File;

public abstract class EditabilityChecker {
    /**
     * False for cached copies, for missing or read-only files and folders, and for a restored
     * draft whose file is gone; such documents are saved as a copy.
     */
    public static boolean isEditable(boolean cached, boolean fromDraft, File source) {
        if (cached || source == null) return false;
        try {
            if (!source.isFile()) return false;
            File parent = source.getParentFile();
            return source.canWrite() && parent != null && parent.canWrite();
        } catch (SecurityException e) {
            return false;
        }
    }
}

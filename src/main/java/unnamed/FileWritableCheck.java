/* Tells whether a document's original file can NOT be written back (cached copy, missing or read-only). */
package unnamed;

import java.io.File;

public abstract class FileWritableCheck {
    public static boolean check(boolean cached, boolean fromDraft, File file) {
        return !EditabilityChecker.isEditable(cached, fromDraft, file);
    }
}

package net.telrario.officereader.ui.tablet;

import java.io.File;

/**
 * Decides whether an HWP file may be opened in the editor: it must exist, be readable and stay
 * within the editor's size limit.
 */
public final class TabletHwpEditAvailability {
    public static final long MAX_SIZE = 50L * 1024 * 1024;

    public enum Status { ALLOWED, MISSING, UNREADABLE, TOO_LARGE }

    public static Status inspect(String documentPath) {
        if (documentPath == null || documentPath.isEmpty()) {
            return Status.MISSING;
        }
        File file = new File(documentPath);
        if (!file.isFile()) {
            return Status.MISSING;
        }
        if (!file.canRead()) {
            return Status.UNREADABLE;
        }
        return file.length() > MAX_SIZE ? Status.TOO_LARGE : Status.ALLOWED;
    }
}

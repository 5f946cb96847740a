package unnamed;

import android.content.res.Configuration;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.view.WindowManager;

import java.io.FileDescriptor;
import java.io.IOException;

/** Platform flags on API 30 and later: a descriptor's open mode, night mode, window insets fitting. */
public final class FileFlags {
    private FileFlags() {
    }

    /** The descriptor's status flags (O_RDONLY, O_WRONLY or O_RDWR in the O_ACCMODE bits). */
    public static int getStatusFlags(FileDescriptor fd) throws IOException {
        try {
            return Os.fcntlInt(fd, OsConstants.F_GETFL, 0);
        } catch (ErrnoException e) {
            throw e.rethrowAsIOException();
        }
    }

    public static int getFileDescriptorFlags(FileDescriptor fd) throws IOException {
        return getStatusFlags(fd);
    }

    public static boolean readNightMode(Configuration configuration) {
        return configuration.isNightModeActive();
    }

    /** Lets the window lay out under the system bars; the sheet pads itself. */
    public static void setLayoutFlags(WindowManager.LayoutParams params) {
        params.setFitInsetsTypes(0);
    }
}

/* Strips local file paths out of an error (its message and its causes) before the error is reported. */
package unnamed;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public final class PathRedactor {
    public static final int MAX_DEPTH = 8;

    private PathRedactor() {
    }

    public static void addPath(String path, List paths) {
        if (path != null && path.length() > 1 && !paths.contains(path)) paths.add(path);
    }

    /** A copy of the error whose messages name no path of the list (longest paths first); causes are copied the same way. */
    public static Throwable redact(Throwable error, List paths, IdentityHashMap seen, int depth) {
        if (error == null) return null;
        Throwable done = (Throwable) seen.get(error);
        if (done != null) return done;
        String message = error.getMessage();
        if (message != null) {
            List sorted = new ArrayList(paths);
            sorted.sort((a, b) -> ((String) b).length() - ((String) a).length());
            for (Object path : sorted) message = message.replace((String) path, "<path>");
        }
        Throwable copy = new RuntimeException(error.getClass().getName() + (message == null ? "" : ": " + message));
        copy.setStackTrace(error.getStackTrace());
        seen.put(error, copy);
        if (depth < MAX_DEPTH && error.getCause() != null && error.getCause() != error)
            copy.initCause(redact(error.getCause(), paths, seen, depth + 1));
        return copy;
    }
}

/* The folder of crash sessions: one sub-folder per session id holding that session's files. */
package unnamed;

import java.io.File;

public final class SessionFileStore {
    public final File sessionsDir;

    public SessionFileStore(File sessionsDir) {
        this.sessionsDir = sessionsDir;
    }

    public File getSessionFile(String sessionId, String name) {
        File dir = new File(sessionsDir, sessionId);
        dir.mkdirs();
        return new File(dir, name);
    }
}

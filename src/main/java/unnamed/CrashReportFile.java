// A crash report written to disk for one session, waiting to be sent.
package unnamed;

import java.io.File;

public final class CrashReportFile {
    public final String sessionId;
    public final File reportFile;

    public CrashReportFile(String sessionId, File reportFile) {
        this.sessionId = sessionId;
        this.reportFile = reportFile;
    }
}

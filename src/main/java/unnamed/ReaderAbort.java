package unnamed;

import net.telrario.office.system.AbortReaderError;

/** Stops a read whose reader was aborted. */
public final class ReaderAbort {
    private ReaderAbort() {
    }

    public static void signal(String message) {
        throw new AbortReaderError(message);
    }

    public static void report(String message) {
        throw new AbortReaderError(message);
    }
}

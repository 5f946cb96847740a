package unnamed;

/** The crash reporter's disk worker: it writes events through its persistence. */
public final class CrashlyticsDiskWorker {
    public final Object persistence;

    public CrashlyticsDiskWorker(Object persistence) {
        this.persistence = persistence;
    }
}

package unnamed;

/** The action of a dialog button that only closes the dialog. */
public final class NoOpRunnable implements Runnable {
    public final byte kind;

    public NoOpRunnable(byte kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}

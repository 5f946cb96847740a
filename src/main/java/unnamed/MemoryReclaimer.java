/* Frees what memory it can before a document read is refused (kind 3: the document memory guard's reclaim): asks the runtime to collect garbage. */
package unnamed;

public final class MemoryReclaimer implements Runnable {
    public final byte kind;

    public MemoryReclaimer(byte kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        System.gc();
        System.runFinalization();
    }
}

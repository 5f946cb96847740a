// Marks the current thread as inside a page layout transaction, while which page memory is checked; scopes nest.
package net.telrario.office.wp.view;

final class WordLayoutMemoryScope implements AutoCloseable {
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);
    private boolean closed;

    private WordLayoutMemoryScope() {
    }

    static WordLayoutMemoryScope enter() {
        DEPTH.get()[0]++;
        return new WordLayoutMemoryScope();
    }

    static boolean isActive() {
        return DEPTH.get()[0] > 0;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            DEPTH.get()[0]--;
        }
    }
}

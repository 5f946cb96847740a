/*
 * Records, per thread, the last layout stage and size reported during page layout, so that a
 * failure can tell where layout stalled. begin pushes a Scope linked to the previous one, and
 * close restores that previous scope. suspend and restore let a caller run for a while with no
 * scope active. Reports go only to the innermost scope and are dropped when none is active.
 */
package net.telrario.office.wp.view;

import net.telrario.office.util.WordPageProgressException;

final class WordPageLayoutObservation {
    private static final ThreadLocal<Scope> ACTIVE = new ThreadLocal<>();

    private WordPageLayoutObservation() {
    }

    public static Scope begin() {
        // The outer scope is kept as previous so that closing this one returns to it.
        Scope scope = new Scope(ACTIVE.get());
        ACTIVE.set(scope);
        return scope;
    }

    public static void pageBody(int width, int height) {
        Scope scope = ACTIVE.get();
        if (scope == null) {
            return;
        }
        // Unblocking first lets the new page body's size replace a zero-sized record left from
        // earlier content.
        scope.unblock();
        scope.record(WordPageProgressException.Stage.PAGE_BODY, width, height);
    }

    private static void paragraph(boolean spaceBefore, int width, int height) {
        Scope scope = ACTIVE.get();
        if (scope == null) {
            return;
        }
        WordPageProgressException.Stage stage;
        // Once a scope is in the ENDNOTE stage, paragraph reports stay ENDNOTE. Inside a table
        // cell they map to the cell stages. For example, after TABLE_CELL_CONTENT, a
        // paragraphSpacing call records TABLE_CELL_SPACE.
        if (scope.stage == WordPageProgressException.Stage.ENDNOTE) {
            stage = WordPageProgressException.Stage.ENDNOTE;
        } else if (scope.stage == WordPageProgressException.Stage.TABLE_CELL_SPACE
                || scope.stage == WordPageProgressException.Stage.TABLE_CELL_CONTENT) {
            stage = spaceBefore ? WordPageProgressException.Stage.TABLE_CELL_SPACE
                    : WordPageProgressException.Stage.TABLE_CELL_CONTENT;
        } else {
            stage = spaceBefore ? WordPageProgressException.Stage.PARAGRAPH_SPACING
                    : WordPageProgressException.Stage.PARAGRAPH_CONTENT;
        }
        scope.record(stage, width, height);
    }

    public static void paragraphContent(int width, int height) {
        paragraph(false, width, height);
    }

    public static void paragraphSpacing(int width, int height) {
        paragraph(true, width, height);
    }

    public static void record(WordPageProgressException.Stage stage, int width, int height) {
        Scope scope = ACTIVE.get();
        if (scope != null) {
            scope.record(stage, width, height);
        }
    }

    public static void restore(Scope previous) {
        if (previous == null) {
            ACTIVE.remove();
        } else {
            ACTIVE.set(previous);
        }
    }

    /**
     * The scope is returned for a later restore but is not closed, so its recorded values survive.
     */
    public static Scope suspend() {
        Scope scope = ACTIVE.get();
        ACTIVE.remove();
        return scope;
    }

    static final class Scope implements AutoCloseable {
        private final Scope previous;
        private boolean closed;
        private WordPageProgressException.Stage stage = WordPageProgressException.Stage.UNKNOWN;
        /**
         * Integer.MIN_VALUE marks that no size has been recorded yet.
         */
        private int width = Integer.MIN_VALUE;
        private int height = Integer.MIN_VALUE;
        private boolean blocked;

        private Scope(Scope previous) {
            this.previous = previous;
        }

        public WordPageProgressException.Stage getStage() {
            return this.stage;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        // A zero-sized record keeps its values until pageBody unblocks the scope.
        private void record(WordPageProgressException.Stage stage, int width, int height) {
            if (this.blocked) {
                return;
            }
            this.stage = stage;
            this.width = width;
            this.height = height;
            // A negative size also blocks: record(stage, -5, 40) keeps -5 and ignores later calls.
            this.blocked = width <= 0 || height <= 0;
        }

        private void unblock() {
            this.blocked = false;
        }

        @Override
        public void close() {
            // Repeated closes do nothing, so the active scope is not reset again after the first
            // close. The first close restores previous even when a different scope is active at
            // that moment.
            if (this.closed) {
                return;
            }
            this.closed = true;
            restore(this.previous);
        }
    }
}

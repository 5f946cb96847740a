/*
 * Bundles the helpers for one drawing read and binds them to the current thread through a
 * ThreadLocal. current() returns the thread's context, creating and installing one if none exists.
 * enter() installs a chosen context and returns a Scope whose close restores the earlier one, so
 * nested reads can use try-with-resources. clear() disposes six of the helpers and leaves
 * recovery, memory and the thread binding untouched.
 */
package net.telrario.office.fc.ppt.reader;

import net.telrario.office.fc.ppt.attribute.RunAttr;
import net.telrario.office.fc.ppt.bulletnumber.BulletNumberManage;
import net.telrario.office.util.DocumentReadMemoryGuard;

public final class DrawingReaderContext {
    private static final ThreadLocal<DrawingReaderContext> ACTIVE = new ThreadLocal<>();

    public final RunAttr runAttr = new RunAttr();
    public final HyperlinkReader hyperlinks = new HyperlinkReader();
    public final PictureReader pictures = new PictureReader();
    public final LayoutReader layouts = new LayoutReader();
    public final MasterReader masters = new MasterReader();
    public final BulletNumberManage bullets = new BulletNumberManage();
    public final PptReadRecovery recovery = new PptReadRecovery();
    public final DocumentReadMemoryGuard memory = new DocumentReadMemoryGuard();

    /**
     * The lazily created context stays installed, so later calls on this thread return the same
     * instance until a Scope close removes it.
     */
    public static DrawingReaderContext current() {
        DrawingReaderContext context = ACTIVE.get();
        if (context == null) {
            context = new DrawingReaderContext();
            ACTIVE.set(context);
        }
        return context;
    }

    public void clear() {
        runAttr.dispose();
        hyperlinks.disposs();
        pictures.dispose();
        layouts.dispose();
        masters.dispose();
        bullets.dispose();
    }

    // Makes this context active on the current thread; closing the scope restores the previous one.
    public Scope enter() {
        DrawingReaderContext previous = ACTIVE.get();
        ACTIVE.set(this);
        return new Scope(previous);
    }

    public static final class Scope implements AutoCloseable {
        private final DrawingReaderContext previous;
        private boolean closed;

        private Scope(DrawingReaderContext previous) {
            this.previous = previous;
        }

        @Override
        public void close() {
            // A repeated close does nothing, so it cannot reinstate a stale previous context.
            if (closed) {
                return;
            }
            closed = true;
            // A null previous means nothing was active at enter time, so the slot is removed
            // rather than set to null.
            if (previous == null) {
                ACTIVE.remove();
            } else {
                ACTIVE.set(previous);
            }
        }
    }
}

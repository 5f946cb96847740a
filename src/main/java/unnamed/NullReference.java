/*
 * A WeakValueRef that never holds anything: getRef and get return null, clear does nothing, and
 * copyWith always throws ClassCastException.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;

public final class NullReference implements WeakValueRef {
    @Override
    public final Node2 getRef() {
        return null;
    }

    @Override
    public final WeakValueRef copyWith(ReferenceQueue referenceQueue, RefEntry referent) {
        throw new ClassCastException();
    }

    @Override
    public final void clear() {

    }

    @Override
    public final Object get() {
        return null;
    }
}

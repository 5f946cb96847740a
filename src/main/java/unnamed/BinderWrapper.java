/*
 * Passes binder, descriptor and kind straight to v88 and adds no behaviour.
 */
package unnamed;

import android.os.IBinder;

public final class BinderWrapper
extends BinderProxyBase {
    public BinderWrapper(IBinder binder, String descriptor, byte kind) {
        super(binder, descriptor, kind);
    }
}

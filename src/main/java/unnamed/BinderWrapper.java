/*
 * Passes binder, descriptor and kind straight to BinderProxyBase and adds no behaviour.
 */
package unnamed;

import android.os.IBinder;

public final class BinderWrapper
extends BinderProxyBase {
    public BinderWrapper(IBinder binder, String descriptor, byte kind) {
        super(binder, descriptor, kind);
    }
}

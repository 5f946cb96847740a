/*
 * Binder proxy for RemoteInterface whose constructor forwards binder, descriptor and kind
 * unchanged.
 */
package unnamed;

import android.os.IBinder;

public final class RemoteBinderClient extends BinderProxyBase implements RemoteInterface
{
    public RemoteBinderClient(final IBinder binder, final String descriptor, final byte kind) {
        super(binder, descriptor, kind);
    }
}

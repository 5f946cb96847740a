/*
 * Runs one service-connection step on a ServiceConnectionManager, selected by its type code. The
 * steps are a plain disconnect, handling the service going away, or a disconnect followed by a
 * bounded rebind.
 */
package unnamed;

import android.util.Log;

public final class ServiceConnectionTask implements Runnable {
    public final byte type;
    public final ServiceConnectionForwarder holder;

    public ServiceConnectionTask(ServiceConnectionForwarder holder, byte type) {
        this.type = type;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch(type) {
            case 0:
                holder.handler.disconnect(true);
                return;
            case 1:
                ServiceConnectionManager handler = holder.handler;
                // Release and notify happen only while a service is held, so a repeated
                // disconnection notifies once. connected is cleared either way.
                if (handler.service != null) {
                    handler.releaseConnection();
                    handler.service = null;
                    Log.i("ServiceConnMgrImpl", "notifyOnDisconnected in onServiceDisconnected()");
                    handler.notifyDisconnected();
                }
                handler.connected = false;
                return;
            default:
                ServiceConnectionManager manager = holder.handler;
                manager.disconnect(true);
                // Rebinding stops at five attempts: bindAttempts 4 rebinds, while 5 logs a warning
                // and gives up.
                if (manager.bindAttempts >= 5) {
                    Log.w("ServiceConnMgrImpl", "Bind attempts exceeded, not rebinding.");
                    manager.giveUp();
                } else {
                    boolean loggable = Log.isLoggable("ServiceConnMgrImpl", Log.INFO);
                    if (loggable) {
                        Log.i("ServiceConnMgrImpl", "Rebinding to service, attempt " + manager.bindAttempts);
                    }
                    manager.bind(null);
                }
        }
    }
}

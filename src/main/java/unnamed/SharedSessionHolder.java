// The app-wide session with the service an intent names: bound once with the application context; the connection
// tells its listeners when the service comes and goes, and the holder keeps the current binder.
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public final class SharedSessionHolder implements SessionHandle {
    public final Context context;
    public final Intent intent;
    public final Connection connection = new Connection();
    public volatile IBinder binder;

    public SharedSessionHolder(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** Forwards the service's arrival and loss to the sessions registered on it. */
    public static final class Connection implements ServiceConnection {
        public final List<SharedSessionHolder> listeners = new ArrayList<>();

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            for (SharedSessionHolder holder : listeners) holder.binder = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            for (SharedSessionHolder holder : listeners) holder.binder = null;
        }
    }
}

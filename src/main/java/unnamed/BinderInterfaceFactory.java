/*
 * Contract for turning an IBinder into an interface object.
 */
package unnamed;

import android.os.IBinder;

public interface BinderInterfaceFactory {
   Object asInterface(IBinder binder);
}

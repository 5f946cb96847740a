/*
 * Forwards ServiceConnection callbacks to a ConnectionHandler: each one logs the component name at
 * INFO level when the ServiceConnMgrImpl tag allows it, then posts a task to the handler instead
 * of handling the event inside the callback.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public final class ServiceConnectionForwarder implements ServiceConnection
{
	public final ConnectionHandler handler;

	public ServiceConnectionForwarder(final ConnectionHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder serviceBinder)
	{
		if (Log.isLoggable("ServiceConnMgrImpl", Log.INFO))
		{
			Log.i("ServiceConnMgrImpl", "onServiceConnected: " + name);
		}
		// Only the connected event passes the binder on, inside a CompletionCallback of kind 4.
		handler.post(new CompletionCallback(this, serviceBinder, (byte) 4));
	}

	@Override
	public void onServiceDisconnected(final ComponentName name)
	{
		if (Log.isLoggable("ServiceConnMgrImpl", Log.INFO))
		{
			Log.i("ServiceConnMgrImpl", "onServiceDisconnected: " + name);
		}
		// Disconnection, binding death and null binding post the same task type, differing only in
		// kind: 1 here, 2 for binding death and 0 for a null binding.
		handler.post(new ServiceConnectionTask(this, (byte) 1));
	}

	@Override
	public void onBindingDied(final ComponentName name)
	{
		if (Log.isLoggable("ServiceConnMgrImpl", Log.INFO))
		{
			Log.i("ServiceConnMgrImpl", "onBindingDied: " + name);
		}
		handler.post(new ServiceConnectionTask(this, (byte) 2));
	}

	@Override
	public void onNullBinding(final ComponentName name)
	{
		if (Log.isLoggable("ServiceConnMgrImpl", Log.INFO))
		{
			Log.i("ServiceConnMgrImpl", "onNullBinding: " + name);
		}
		handler.post(new ServiceConnectionTask(this, (byte) 0));
	}
}

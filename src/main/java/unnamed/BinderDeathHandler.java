/*
 * Reacts to a remote binder dying by calling c with a RemoteException naming owner.c on every
 * pending task the owner holds, then clearing both task collections.
 */
package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;

public final class BinderDeathHandler implements IBinder.DeathRecipient {
	public final dramerex.pk3 owner;

	public BinderDeathHandler(dramerex.pk3 owner) {
		this.owner = owner;
	}

	public final void binderDied() {
		dramerex.pk3 owner = this.owner;
		owner.b.a("reportBinderDeath", new Object[0]);
		// While owner.j holds a value, the death is only reported to BinderEvents and the pending
		// tasks are left untouched.
		if (owner.j.get() != null) {
			BinderEvents.onDeathWhileBound();
			return;
		}
		owner.b.a("%s : Binder has died.", new Object[]{owner.c});
		ArrayList pending = owner.d;
		int size = pending.size();
		for (int i = 0; i < size; i++) {
			dramerex.ef3 request = (dramerex.ef3) pending.get(i);
			RemoteException remoteException = new RemoteException(TextUtil.build(new StringBuilder(), owner.c, " : Binder has died."));
			hk6 task = request.a;
			if (task != null) {
				task.c(remoteException);
			}
		}
		owner.d.clear();
		// The e set is read and cleared only while holding f's lock.
		synchronized (owner.f) {
			for (hk6 task : (HashSet<hk6>) owner.e) {
				task.c(new RemoteException(owner.c + " : Binder has died."));
			}
			owner.e.clear();
		}
	}
}

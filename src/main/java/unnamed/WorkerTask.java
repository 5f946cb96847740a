/*
 * Wraps one of several small actions as a Kotlin Function0, chosen by the kind byte. Kind 6 runs
 * another Function0, kind 8 returns a random UUID string, and kind 10 attaches a Recreator to a
 * saved-state owner's lifecycle. Any other kind runs a Worker's doWork. Every throwable escapes
 * unwrapped, checked ones included.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistryOwner;
import androidx.work.Worker;
import androidx.work.impl.WorkDatabase;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.telrario.officereader.global.AdmobHelper;

public final class WorkerTask implements Function0 {

	public final byte kind;
	public final Object target;
	public WorkerTask(byte kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public Object invoke() {
		try {
			switch (this.kind) {
				case 6: {
					Function0 task = (Function0) target;
					task.invoke();
					return Unit.INSTANCE;
				}
				case 8: {
					RequestContext context = (RequestContext) target;
					return UUID.randomUUID().toString();
				}
				case 10: {
					SavedStateRegistryOwner owner = (SavedStateRegistryOwner) target;
					owner.getLifecycle().addObserver(new Recreator(owner));
					return Unit.INSTANCE;
				}
				default: {
					Worker worker = (Worker) target;
					return worker.doWork();
				}
			}
		} catch (Throwable t) {
			// Erased generics let sneakyThrow rethrow checked throwables without declaring or
			// wrapping them. Its return type only lets the call be written as a throw.
			throw sneakyThrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.work.Worker;
import androidx.work.impl.WorkDatabase;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.telrario.officereader.global.AdmobHelper;

/**
 * One Task that dispatches on kind. The type of target depends on kind, and a mismatch throws
 * ClassCastException.
 */
public final class WorkerTask implements Task {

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
				case 0: {
					Consumer consumer = (Consumer) target;
					TaskRunner.run(AdmobHelper.callbackScope, new CallbackTask((byte) 1, consumer));
					return Unit.INSTANCE;
				}
				case 1: {
					AdmobHelper.AdLoadRequest request = (AdmobHelper.AdLoadRequest) target;
					AdmobHelper.access$getPendingLoadRequests$p().remove(request);
					request.detach$N_Office_Reader_app_release();
					// The state drops from LOADING to IDLE only when no request is in flight and
					// none remain pending.
					if (!AdmobHelper.adRequestInProgress && AdmobHelper.access$getPendingLoadRequests$p().isEmpty()) {
						if (AdmobHelper.interstitialAdState == AdmobHelper.InterstitialAdState.LOADING) {
							AdmobHelper.interstitialAdState = AdmobHelper.InterstitialAdState.IDLE;
						}
					}

					return Unit.INSTANCE;
				}
				case 2: {
					LatchHolder holder = (LatchHolder) target;
					// Blocks the calling thread until the latch is released.
					holder.latch.await();
					return Unit.INSTANCE;
				}
				case 3: {
					OpenHelperConfig config = (OpenHelperConfig) target;
					Context context = config.context;
					String name = config.name;
					SQLiteOpenHelper helper;
					// With a name and the no-backup flag set, the file path is absolute under the
					// no-backup directory. Otherwise the name is passed unchanged.
					if (name != null && config.useNoBackupDirectory) {
						File file = new File(Objects.requireNonNull(context.getNoBackupFilesDir()), name);
						helper = new DatabaseOpenHelper(context, file.getAbsolutePath(), new MultiWrapper((byte) 22),
								config.callback, config.allowDataLossOnRecovery);
					} else {
						helper = new DatabaseOpenHelper(context, config.name, new MultiWrapper((byte) 22),
								config.callback, config.allowDataLossOnRecovery);
					}

					helper.setWriteAheadLoggingEnabled(config.writeAheadLoggingEnabled);
					return helper;
				}
				case 4: {
					StatusWrapper wrapper = (StatusWrapper) target;
					StatusHolder status = wrapper.status;
					// True when the status is not running or is finished.
					return !status.isRunning() || status.isFinished();
				}
				case 5: {
					final ComponentHolder holder = (ComponentHolder) target;
					return new ComponentWrapper(holder.component);
				}
				case 6: {
					Task task = (Task) target;
					task.invoke();
					return Unit.INSTANCE;
				}
				case 7: {
					final BackNavigationHandler handler = (BackNavigationHandler) target;
					return new BackNavigationCallback(handler);
				}
				case 8: {
					RequestContext context = (RequestContext) target;
					// Each call yields a new random id.
					final String id = UUID.randomUUID().toString();
					return id;
				}
				case 9: {
					CreationSpec spec = (CreationSpec) target;
					return InstanceCreator.create(spec);
				}
				case 10: {
					KeyClass owner = (KeyClass) target;
					owner.getLifecycle().a(new StateObserver((byte) 0, owner));
					return Unit.INSTANCE;
				}
				case 11: {
					EnqueueContinuation continuation = (EnqueueContinuation) target;
					WorkManagerCore workManager = continuation.workManager;
					HashSet ids = new HashSet<>();
					ids.addAll(continuation.ids);
					HashSet prerequisites = EnqueueContinuation.prerequisiteIds(continuation);
					// A continuation whose own ids show up among its prerequisites has a cycle
					boolean hasCycle = false;
					Iterator iterator = ids.iterator();
					while (true) {
						if (!iterator.hasNext()) {
							ids.removeAll(continuation.ids);
							break;
						}
						// Any own id found among the prerequisites means a cycle, and nothing is
						// enqueued.
						if (prerequisites.contains((String) iterator.next())) {
							hasCycle = true;
							break;
						}
					}

					if (!hasCycle) {
						CompletionSink sink = workManager.completionSink;
						WorkDatabase database = workManager.database;
						// Enqueue and the scheduling check share one transaction. If either throws
						// before setTransactionSuccessful, endTransaction rolls both back.
						database.beginTransaction();

						boolean needsScheduling;
						try {
							EnqueueUtils.enqueue(database, sink, continuation);
							needsScheduling = ContinuationChecks.needsScheduling(continuation);
							database.setTransactionSuccessful();
						} finally {
							database.endTransaction();
						}

						// Scheduling runs only after the transaction has ended.
						if (needsScheduling) {
							WorkFinalizer.finish(sink, database, workManager.schedulers);
						}

						return Unit.INSTANCE;
					}

					Logger2.logWrapped(continuation, "WorkContinuation has cycles (", ")");
					// A cycle is logged and yields null instead of Unit.
					return null;
				}
				default: {
					Worker worker = (Worker) target;
					return worker.a();
				}
			}
		} catch (Throwable t) {
			// Rethrows the Throwable unchanged, checked ones included, without wrapping.
			throw sneakyThrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

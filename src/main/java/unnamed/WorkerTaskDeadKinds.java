/*
 * One method per task kind, each casting the shared target field to the type that kind expects and
 * doing one step: posting a callback task, dropping an ad load request, waiting on a latch,
 * building an SQLite open helper, testing a status, wrapping a component or back handler, creating
 * an instance, or enqueueing a WorkManager continuation. Side-effect kinds return Unit.INSTANCE,
 * builder kinds return what they built, kind4 returns a Boolean, and kind11 returns null when it
 * refuses a cyclic continuation. A method must only run when target holds its kind's type, or the
 * cast throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.work.impl.WorkDatabase;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.function.Consumer;

import net.telrario.officereader.global.AdmobHelper;

// WorkerTask's kinds 0-5, 7, 9 and 11 (ad callbacks on old AdmobHelper members, latch wait, Room open helper, status check, component wrapper, back callback, instance creation, WorkManager enqueue), one method per kind; no constructor reaches them, kept out of the build
final class WorkerTaskDeadKinds {
	/**
	 * The only state here: each kindN method reads it and casts it to its own type.
	 */
	Object target;

	/**
	 * Hands the consumer to TaskRunner, wrapped in a kind-1 CallbackTask on the helper's callback
	 * scope, and returns Unit.INSTANCE once run returns.
	 */
	final Object kind0() throws Throwable {
					Consumer consumer = (Consumer) target;
					TaskRunner.run(AdmobHelper.callbackScope, new CallbackTask((byte) 1, consumer));
					return Unit.INSTANCE;
	}

	final Object kind1() throws Throwable {
					AdmobHelper.AdLoadRequest request = (AdmobHelper.AdLoadRequest) target;
					// The request leaves the pending list before it is detached, so the emptiness
					// check below already sees it gone.
					AdmobHelper.getPendingLoadRequests().remove(request);
					request.detach();
					// LOADING falls back to IDLE only when no request is in flight and none is
					// pending. For example, with two pending requests and one dropped, one stays
					// pending and the state stays LOADING.
					if (!AdmobHelper.adRequestInProgress && AdmobHelper.getPendingLoadRequests().isEmpty()) {
						if (AdmobHelper.interstitialAdState == AdmobHelper.InterstitialAdState.LOADING) {
							AdmobHelper.interstitialAdState = AdmobHelper.InterstitialAdState.IDLE;
						}
					}

					return Unit.INSTANCE;
	}

	final Object kind2() throws Throwable {
					LatchHolder holder = (LatchHolder) target;
					// Blocks the calling thread until the latch counts down to zero; an
					// InterruptedException leaves through the throws clause.
					holder.latch.await();
					return Unit.INSTANCE;
	}

	final Object kind3() throws Throwable {
					OpenHelperConfig config = (OpenHelperConfig) target;
					Context context = config.context;
					String name = config.name;
					SQLiteOpenHelper helper;
					// The no-backup directory is used only for a named database with the flag set.
					// A null name goes straight to the helper, which SQLiteOpenHelper treats as an
					// in-memory database.
					if (name != null && config.useNoBackupDirectory) {
						// requireNonNull turns a null no-backup directory into a
						// NullPointerException instead of a file under a null parent.
						File file = new File(Objects.requireNonNull(context.getNoBackupFilesDir()), name);
						helper = new DatabaseOpenHelper(context, file.getAbsolutePath(), new MultiWrapper((byte) 22),
								config.callback, config.allowDataLossOnRecovery);
					} else {
						helper = new DatabaseOpenHelper(context, config.name, new MultiWrapper((byte) 22),
								config.callback, config.allowDataLossOnRecovery);
					}

					// Write-ahead logging is set on the new helper before it is returned, so any
					// later open uses it.
					helper.setWriteAheadLoggingEnabled(config.writeAheadLoggingEnabled);
					return helper;
	}

	final Object kind4() throws Throwable {
					StatusWrapper wrapper = (StatusWrapper) target;
					StatusHolder status = wrapper.status;
					// False only for a status that is running and not finished; not running, or
					// finished, gives true.
					return !status.isRunning() || status.isFinished();
	}

	final Object kind5() throws Throwable {
					final ComponentHolder holder = (ComponentHolder) target;
					return new ComponentWrapper(holder.component);
	}

	final Object kind7() throws Throwable {
					final BackNavigationHandler handler = (BackNavigationHandler) target;
					return new BackNavigationCallback(handler);
	}

	final Object kind9() throws Throwable {
					CreationSpec spec = (CreationSpec) target;
					return InstanceCreator.create(spec);
	}

	/**
	 * Refuses a continuation that lists one of its own ids as a prerequisite. Otherwise it writes
	 * the work in one database transaction and, when needed, schedules it after that transaction
	 * has ended.
	 */
	final Object kind11() throws Throwable {
					EnqueueContinuation continuation = (EnqueueContinuation) target;
					WorkManagerCore workManager = continuation.workManager;
					HashSet ids = new HashSet<>();
					ids.addAll(continuation.ids);
					HashSet prerequisites = EnqueueContinuation.prerequisiteIds(continuation);
					// A continuation whose own ids show up among its prerequisites has a cycle
					boolean hasCycle = false;
					// Stops at the first own id found among the prerequisites. With ids {a, b} and
					// prerequisites {c, a}, finding a sets hasCycle, and the method logs and
					// returns null.
					Iterator iterator = ids.iterator();
					while (true) {
						if (!iterator.hasNext()) {
							ids.removeAll(continuation.ids);
							break;
						}
						if (prerequisites.contains((String) iterator.next())) {
							hasCycle = true;
							break;
						}
					}

					if (!hasCycle) {
						CompletionSink sink = workManager.completionSink;
						WorkDatabase database = workManager.database;
						// The enqueue and the needsScheduling check commit together:
						// setTransactionSuccessful is reached only if both succeed, and
						// endTransaction in the finally block rolls back on any exception.
						database.beginTransaction();

						boolean needsScheduling;
						try {
							EnqueueUtils.enqueue(database, sink, continuation);
							needsScheduling = ContinuationChecks.needsScheduling(continuation);
							database.setTransactionSuccessful();
						} finally {
							database.endTransaction();
						}

						// Runs only after endTransaction, outside the transaction, and only when
						// the continuation reported that it needs scheduling.
						if (needsScheduling) {
							WorkFinalizer.finish(sink, database, workManager.schedulers);
						}

						return Unit.INSTANCE;
					}

					// A cycle is logged with the continuation between the two message parts, and
					// null is returned instead of Unit.INSTANCE.
					Logger2.logWrapped(continuation, "WorkContinuation has cycles (", ")");
					return null;
	}
}

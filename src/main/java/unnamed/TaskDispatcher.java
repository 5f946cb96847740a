/*
 * Adapts many unrelated small actions to the single ObjectFunction interface: the kind byte, fixed
 * at construction, picks a branch in invoke, and target holds the object that branch casts and
 * acts on. A branch either computes a value from obj and target or performs a side effect and
 * returns UnitValue.INSTANCE. A target of the wrong type for its kind fails with a
 * ClassCastException when invoke runs, not at construction. Every Throwable raised inside invoke
 * leaves through sneakyThrow, so checked exceptions from closing or writing reach the caller
 * undeclared.
 */
package unnamed;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.poi.hslf.usermodel.HSLFSlideShowImpl;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public final class TaskDispatcher implements ObjectFunction {

	public final byte kind;

	public final Object target;

	/**
	 * Always selects kind 5; the source argument is accepted but never stored.
	 */
	public TaskDispatcher(final ResultHolder holder, final ResultSource source) {

		this.kind = 5;

		this.target = holder;

	}

	public TaskDispatcher(final byte kind, final Object target) {

		this.kind = kind;

		this.target = target;

	}

	@Override

	public final Object invoke(final Object obj) {

		try {

			switch (this.kind) {

				case 0:

					// Compares by identity, so the placeholder appears only when obj is the very
					// target instance; an equal but distinct collection goes through
					// String.valueOf.
					return obj == (java.util.Collection) this.target ? "(this Collection)" : String.valueOf(obj);

				case 1:

					return (Consumer) obj == (Consumer) this.target;

				case 2: {

					final Object closeable = this.target;

					if (closeable instanceof AutoCloseable) {
						((AutoCloseable) closeable).close();
					} else if (closeable instanceof ExecutorService) {
						final ExecutorService service = (ExecutorService) closeable;
						// The shared common pool is never shut down by this branch.
						if (service != ForkJoinPool.commonPool()) {
							boolean terminated = service.isTerminated();
							if (!terminated) {
								boolean interrupted = false;
								service.shutdown();
								// Waits in one-day slices until termination; the first interrupt
								// escalates to shutdownNow, and later interrupts are absorbed so
								// the wait still finishes.
								while (!terminated) {
									try {
										terminated = service.awaitTermination(1L, TimeUnit.DAYS);
									} catch (InterruptedException e) {
										if (!interrupted) {
											service.shutdownNow();
											interrupted = true;
										}
									}
								}
								// restore the interrupt flag swallowed while waiting
								if (interrupted) {
									Thread.currentThread().interrupt();
								}
							}
						}
					} else if (closeable instanceof TypedArray) {
						((TypedArray) closeable).recycle();
					} else if (closeable instanceof MediaMetadataRetriever) {
						((MediaMetadataRetriever) closeable).release();
					} else if (closeable instanceof MediaDrm) {
						((MediaDrm) closeable).release();
					} else {
						ControlFlow.unreachable();
						return null;
					}

					return UnitValue.INSTANCE;

				}

				case 3: {

					final SessionDataStore sessionDataStore = (SessionDataStore) this.target;

					final StoreCorruptionException exception = (StoreCorruptionException) obj;

					Log.w("FirebaseSessions", "CorruptionException in session data DataStore", exception);

					// Recovers from a corrupt store by starting a fresh SessionState from a newly
					// generated value, with its other two fields null.
					return new SessionState(sessionDataStore.generator.generate(null), null, null);

				}

				case 4:

					// obj must be a non-null Integer, since a null fails with a
					// NullPointerException while unboxing.
					return ((IndexedSource) this.target).get((Integer) obj);

				case 5:

					((ResultHolder) this.target).state = null;

					return UnitValue.INSTANCE;

				case 7: {

					final OutputStream stream = (OutputStream) obj;

					// try-with-resources closes the file system even when writing to the stream
					// throws.
					try (POIFSFileSystem fileSystem = new POIFSFileSystem()) {
						((HSLFSlideShowImpl) this.target).write(stream);
					}

					return UnitValue.INSTANCE;

				}

				case 8:

					((HSSFWorkbook) this.target).write((OutputStream) obj);

					return UnitValue.INSTANCE;

				case 9:

					((HWPFDocument) this.target).write((OutputStream) obj);

					return UnitValue.INSTANCE;

				case 10:

					final Object coroutineState = obj;

					((StateHolder) this.target).set(coroutineState);

					return UnitValue.INSTANCE;

				default:

					// Any kind outside 0 to 10 runs the SwitchTask target and ignores obj.
					return ((SwitchTask) this.target).invoke();

			}

		} catch (Throwable t) {

			throw sneakyThrow(t);

		}

	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {

		// The cast is erased, so the original Throwable propagates unchanged and the return is
		// never reached.
		throw (T) thrown;

	}

}

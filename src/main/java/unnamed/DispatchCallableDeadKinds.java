/*
 * Holds a receiver and a payload and gives one call body per kind; each body casts receiver (and
 * payload, where it uses one) to the types that kind expects and returns the call's result, or
 * null when it only has side effects. Several kinds lock a shared object while they read or write:
 * a signal handle, a settings lock, a config store or a file store. Concurrent calls on the same
 * object therefore run one at a time. Kinds 6, 7 and 8 hand both fields to the zip creator's
 * static helpers. The others compose signal maps, look up methods reflectively, run cancellable
 * background work, or write settings and files.
 */
package unnamed;

import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Callable;
import net.telrario.office.util.DocumentZipDirectoryReadException;
import net.telrario.officereader.tasks.ContentFileImportTask;
import net.telrario.officereader.tasks.FileTypeProbe;
import net.telrario.officereader.tasks.ThumbnailCacheCheck;
import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.IntentSnapshot;
import org.apache.commons.compress.archivers.zip.ParallelScatterZipCreator;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntryRequest;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntryRequestSupplier;

// DispatchCallable's kinds that name Firebase/Play/DataStore internals (call bodies, one method per kind, and the file-writing default); no constructor reaches them, kept out of the build
final class DispatchCallableDeadKinds
{
    /**
     * The object a kind acts on; each kind casts it to its own type, so pairing a kind with the
     * wrong receiver fails with ClassCastException.
     */
    Object receiver;
    Object payload;

    final Object kind12() throws Exception {
          {
        dramerex.on3 engine;
        Context context;
        dramerex.pw1 handle;
        String signals;
        engine = (dramerex.on3) this.receiver;
        context = (Context) this.payload;
        handle = engine.a.a();
        // With no handle, a null-handle event is recorded and the result is an empty string.
        if (handle == null) {
          engine.d.b(dramerex.is0.EVENT_ID_DG_ENGINE_NULL_HANDLE);
          signals = "";
        } else {
          // The handle stays locked across state composition, the fixed-key additions and the byte
          // conversion, so these run as one unit per handle.
          synchronized (handle) {
            dramerex.wp0 state = handle.b;
            dramerex.b34 timing = state.c;
            EventTimer timer = new EventTimer(dramerex.is0.EVENT_ID_DG_ENGINE_COMPOSE_STATE,
                                              timing.b, timing.a);
            HashMap map;
            try {
              // The timer stops in finally, so a source that throws still ends the timing.
              timer.start();
              dramerex.ov3 sources = state.b;
              map = new HashMap<>();
              // Each source adds its entries into the same map before state.a receives it.
              for (SignalSource source : (Set<SignalSource>) sources.a) {
                source.collect(map);
              }
              state.a(map);
            } finally {
              timer.stop();
            }
            // These fixed keys are put after composition, so they replace any same-named entries
            // the sources added.
            map.put("f", "q");
            map.put("ctx", context);
            map.put("aid", null);
            byte[] bytes = handle.a(map);
            // When the handle's d flag is set, the map is cleared after encoding, dropping its
            // reference to the context.
            if (handle.d) {
              map.clear();
            }
            signals = dramerex.pw1.a(bytes);
          }
          // A null conversion is recorded as its own event and also becomes an empty string, so
          // this kind always returns a non-null string.
          if (signals == null) {
            engine.d.b(dramerex.is0.EVENT_ID_DG_ENGINE_NULL_QUERY_SIGNALS);
            signals = "";
          }
        }
        return signals;
      }
    }

    final Object kind6() throws Exception {
          {
        return ParallelScatterZipCreator.a((ParallelScatterZipCreator) this.receiver,
                                           (ZipArchiveEntryRequestSupplier) this.payload);
      }
    }

    final Object kind11() throws Exception {
          {
        dramerex.m02 request;
        dramerex.np3 target;
        request = (dramerex.m02) this.receiver;
        target = (dramerex.np3) this.payload;
        ClassLoader loader = request.l;
        byte[] key = request.k;
        String encodedClass = target.a;
        String encodedMethod = target.b;
        Class[] parameterTypes = target.c;
        Exception error;
        // Lookup needs both names to decode and the method to be public with exactly the given
        // parameter types.
        try {
          // Class and method names are stored encoded and are decoded with the key before lookup.
          byte[] classBytes = dramerex.yr3.a(encodedClass, key);
          Charset charset = dramerex.yr3.a;
          Class<?> type = loader.loadClass(new String(classBytes, charset));
          byte[] methodBytes = dramerex.yr3.a(encodedMethod, key);
          return type.getMethod(new String(methodBytes, charset), parameterTypes);
        } catch (DecodeException e) {
          error = e;
        } catch (ClassNotFoundException e) {
          error = e;
        } catch (NoSuchMethodException e) {
          error = e;
        } catch (NullPointerException e) {
          error = e;
        }
        // Any of the four caught failures goes to AppLogger.propagate, after which the kind
        // returns null; other exceptions are not caught here.
        AppLogger.propagate(error);
        return null;
      }
    }

    final Object kind2() throws Exception {
          {
        ContentFileImportTask task;
        CancellableReader read;
        task = (ContentFileImportTask) this.receiver;
        read = (CancellableReader) this.payload;
        // Any exception from the cancellation check or the read is caught, so a failed read leaves
        // task.result unchanged.
        try {
          task.cancellation.throwIfCancelled();
          task.result = read.read(task.cancellation);
        } catch (Exception e) {
          task.cancellation.isCancelled();
        }
        // onComplete is posted to the main handler only when the task is not cancelled, whether
        // the read succeeded or failed.
        if (!task.cancellation.isCancelled()) {
          ContentFileImportTask.mainHandler.post(task.onComplete);
        }
        return null;
      }
    }

    final Object kind8() throws Exception {
          {
        return ParallelScatterZipCreator.b((ParallelScatterZipCreator) this.receiver,
                                           (ZipArchiveEntryRequest) this.payload);
      }
    }

    final Object kind7() throws Exception {
          {
        return ParallelScatterZipCreator.c((ParallelScatterZipCreator) this.receiver,
                                           (Callable) this.payload);
      }
    }

    final Object kind4() throws Exception {
          {
        ConfigFetcher fetcher;
        ViewThemeHelper settings;
        SettingsStore metadata;
        fetcher = (ConfigFetcher) this.receiver;
        settings = (ViewThemeHelper) this.payload;
        metadata = fetcher.metadata;
        // Writes a fixed 60-second fetch timeout and the settings' budget as the minimum fetch
        // interval under the metadata lock; commit writes synchronously and its boolean result is
        // ignored.
        synchronized (metadata.lock) {
          metadata.preferences.edit()
              .putLong("fetch_timeout_in_seconds", 60L).putLong("minimum_fetch_interval_in_seconds",
                                                                settings.budget).commit();
          return null;
        }
      }
    }

    final Object kind1() throws Exception {
          {
        ConfigStorageReader reader;
        ConfigContainer container;
        ConfigFileStore storage;
        reader = (ConfigStorageReader) this.receiver;
        container = (ConfigContainer) this.payload;
        storage = reader.storage;
        synchronized (storage) {
          FileOutputStream stream;
          // Mode 0 is Context.MODE_PRIVATE, which replaces the file's contents rather than
          // appending.
          stream = storage.context.openFileOutput(storage.fileName, 0);
          try {
            // The content is serialised with toString and written as UTF-8; closing in finally
            // releases the stream even when the write throws, and that exception propagates.
            stream.write(container.content.toString().getBytes("UTF-8"));
          } finally {
            stream.close();
          }
          return null;
        }
      }
    }

    final Object kind5() throws Exception {
          {
        Cancellable task;
        BackgroundWork work;
        task = (Cancellable) this.receiver;
        work = (BackgroundWork) this.payload;
        try {
          task.token.throwIfCancelled();
          task.result = work.execute(task.token);
        } catch (Exception e) {
          // A failed run leaves the result unset.
        }
        // Unlike kind 2, this reads the token's cancelled field directly to decide whether to post
        // onComplete.
        if (!task.token.cancelled) {
          MainThread.handler.post(task.onComplete);
        }
        return null;
      }
    }

    final Object kind13() throws Exception {
          {
        dramerex.sn3 engine;
        Context context;
        HashMap map;
        Object result;
        engine = (dramerex.sn3) this.receiver;
        context = (Context) this.payload;
        map = new HashMap();
        // Passes a kind-2 ComposeTask holding the map and context to engine.h under the
        // compose-state event id, then has engine.a turn the map into the result; the map is
        // cleared afterwards.
        engine.h.a(dramerex.is0.EVENT_ID_ORCAS_ENGINE_COMPOSE_STATE,
                   new ComposeTask(engine, map, context, (byte) 2));
        result = engine.a(map);
        map.clear();
        return result;
      }
    }

    final Object kindDefault() throws Exception {
          {
        dramerex.vt0 store = (dramerex.vt0) this.receiver;
        Object value = this.payload;
        // Locking the store keeps two writers from sharing the same .temp file at once.
        synchronized (store) {
          FileChecks.verify(store.a);
          // The value is written to a temporary file that then replaces the target.
          File tempFile = new File(store.a.getParent(), store.a.getName() + ".temp");
          try {
            try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
              store.c.a(value, outputStream);
            }
            // renameTo reports failure by returning false rather than throwing, so false becomes
            // an IOException.
            if (!tempFile.renameTo(store.a)) {
              throw new IOException("Failed to rename file.");
            }
          } catch (IOException e) {
            // An IOException from either the write or the rename deletes the temporary file and is
            // rethrown to the caller.
            tempFile.delete();
            throw e;
          }
        }
        return null;
      }
    }
}

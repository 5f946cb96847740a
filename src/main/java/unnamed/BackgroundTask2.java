/*
 * Runs one of several unrelated background jobs when called, chosen by the kind byte given at
 * construction, with the payload cast to whatever type that job needs, so a payload of the wrong
 * type fails with ClassCastException. The jobs include duplicating file descriptors, reading a
 * cached JSON file or a disk-backed store, checking a crash marker, fetching tokens and notifying
 * listeners, allocating the next job scheduler id, requesting settings over HTTP and running
 * initializers. Kinds 9, 11 and 12 are handled by private helpers and the rest inline in call. Any
 * throwable, checked or not, leaves call unchanged through rethrowUnchecked.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.work.impl.WorkDatabase;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackgroundTask2 implements Callable {
   /**
    * Selects the job in call; values 0 to 14 each have their own case and any other value reads a
    * disk store.
    */
   public final byte kind;
   /**
    * Job input; its runtime type must match what the case for kind casts it to.
    */
   public final Object payload;
   public BackgroundTask2(byte kind, Object payload) {
      this.kind = kind;
      this.payload = payload;
   }

   /**
    * Kind 9: fetches a token, turns success or failure into a TokenResult, reports it to the
    * fetcher's listener if one is set and returns that same result.
    */
   private Object fetchAndNotify() {
      CachingTokenFetcher fetcher = (CachingTokenFetcher)this.payload;
      TokenResult result;
      try {
         // With no cached token it fetches with false; once a token is cached it refreshes with
         // true instead.
         Token token = fetcher.cachedToken == null ? fetcher.fetchToken(false) : fetcher.refreshToken(true);
         result = new TokenResult(token);
      } catch (TokenException e) {
         // TokenException failures become the result's error as they are; any other throwable is
         // wrapped with code 6 below, so a failing fetch never escapes but turns into an error
         // result.
         result = new TokenResult(e);
      } catch (Throwable e) {
         TokenException wrapped = new TokenException(6, (String)null, e);
         result = new TokenResult(wrapped);
      }

      // The listener is read and called while holding the fetcher's lock, so other code
      // synchronized on the fetcher cannot swap it mid-notification; exactly one of onToken or
      // onError fires, chosen by whether the result holds a token.
      synchronized(fetcher) {
         TokenListener listener = fetcher.listener;
         if (listener != null) {
            Token token = result.token;
            if (token != null) {
               listener.onToken(token);
            } else {
               listener.onError(result.error);
            }
         }
      }

      return result;
   }

   /**
    * Kind 11: under the init object's lock, submits an app info collector, chains DispatchCallback
    * onto its output, traces the chain under the init event id and stores it in
    * init.trackerFuture, returning at once without waiting for the future.
    */
   private Object initAppInfoTracker() {
      dramerex.AppInfoTrackerInit init = (dramerex.AppInfoTrackerInit)this.payload;
      DispatchCallback callback = new DispatchCallback((byte)2, init);

      synchronized(init) {
         dramerex.EventTracer tracer = init.eventTracer;
         dramerex.EventId eventId = dramerex.EventId.EVENT_ID_INIT_APP_INFO_TRACKER;
         Context context = init.context;
         dramerex.SdkConfig config = init.sdkConfig;
         AppInfoCollector collector = new AppInfoCollector(context, config, (byte)2);
         // transform runs the callback on the collector's output using init.executor; the chained
         // future, not the raw submission, is what gets traced and stored.
         ChainedFuture future = FutureChains.transform(FutureFactory.submit(collector), callback, init.executor);
         tracer.trace(eventId, (TrackedFuture)future);
         init.trackerFuture = future;
      }

      return "";
   }

   /**
    * Kind 12: runs the startup initializer first, then prepares, registers and completes the
    * fallback method provider under its lock while a TraceTimer times the work.
    */
   private Object initFallbackProvider() {
      try {
         dramerex.FallbackInitTask task = (dramerex.FallbackInitTask)this.payload;
         ((dramerex.StartupInitializer)task.startupProvider.get()).initialize();
         dramerex.FallbackMethodProvider provider = (dramerex.FallbackMethodProvider)task.methodProvider.get();

         synchronized(provider) {
            dramerex.EventTracer tracer = provider.eventTracer;
            dramerex.EventId eventId = dramerex.EventId.EVENT_ID_FALLBACK_INIT_METHOD_PROVIDER;
            TraceTimer timer = new TraceTimer(eventId, tracer.clock, tracer.sink);

            try {
               timer.start();
               provider.prepare();
               provider.register();
               provider.complete();
               // Set only when all three steps return normally, so any failure leaves initialized
               // false.
               provider.initialized = true;
            } catch (TracedException e) {
               // A TracedException is recorded on the timer and swallowed, so the method still
               // returns null; any other throwable is recorded and rethrown. Either way finally
               // stops the timer.
               timer.setThrowable(e);
            } catch (Throwable e) {
               timer.setThrowable(e);
               throw e;
            } finally {
               timer.stop();
            }
         }

         return null;
      } catch (Throwable e) {
         // Rethrows without wrapping, so checked exceptions from the initializer or provider reach
         // the caller as they are.
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public Object call() throws IOException {
      try {
         switch(this.kind) {
            case 0: {
               AssetFileDescriptor descriptor = (AssetFileDescriptor)this.payload;
               ParcelFileDescriptor parcelDescriptor = descriptor.getParcelFileDescriptor();
               // The dup gives the returned descriptor its own file descriptor, so closing either
               // AssetFileDescriptor leaves the other open; start offset and declared length are
               // carried over unchanged.
               ParcelFileDescriptor duplicate = parcelDescriptor.dup();
               long startOffset = descriptor.getStartOffset();
               long declaredLength = descriptor.getDeclaredLength();
               return new AssetFileDescriptor(duplicate, startOffset, declaredLength);
            }
            case 1: {
               JsonFileCache cache = (JsonFileCache)this.payload;

               // Kind 1: reads the whole cached file under the cache's lock and parses it as JSON
               // into a config.
               synchronized(cache) {
                  FileInputStream stream = null;
                  try {
                     stream = cache.context.openFileInput(cache.fileName);
                     // The buffer is sized from available(), the byte count the stream reports it
                     // can read without blocking.
                     int available = stream.available();
                     byte[] bytes = new byte[available];
                     stream.read(bytes, 0, available);
                     String json = new String(bytes, "UTF-8");
                     return ConfigParser.fromJson(new JSONObject(json));
                  } catch (JSONException | FileNotFoundException e) {
                     // A missing file or malformed JSON yields null; other IOExceptions propagate,
                     // and the stream is closed in finally in every case.
                     return null;
                  } finally {
                     if (stream != null) {
                        stream.close();
                     }
                  }
               }
            }
            case 2: {
               VideoViewActivity activity = ((SourceLoader)this.payload).owner;
               // Kind 2 must run off the main thread; it reports whether a previous run crashed.
               WorkerChecks.checkBackgroundThread();
               CrashMarker marker = activity.crashMarker;
               FileStore fileStore = (FileStore)marker.fileStore;
               String markerName = marker.fileName;
               // Example: if the marker file exists the result is true and the marker is deleted,
               // so the next call falls to the second test; with no marker the result is true only
               // if there is a session id and the native component has crash data.
               boolean crashed = true;
               if (!fileStore.getCommonFile(markerName).exists()) {
                  if (activity.getSessionId() == null || !activity.nativeComponent.hasCrashData()) {
                     crashed = false;
                  }
               } else {
                  if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                     Log.v("FirebaseCrashlytics", "Found previous crash marker.", (Throwable)null);
                  }

                  ((FileStore)marker.fileStore).getCommonFile(markerName).delete();
               }

               return crashed;
            }
            case 3: {
               SyncTokenFetcher fetcher = (SyncTokenFetcher)this.payload;
               TokenResult result;
               try {
                  Token token = fetcher.fetchToken();
                  synchronized(fetcher) {
                     TokenCallback callback = fetcher.callback;
                     if (callback != null) {
                        callback.onToken(token);
                     }
                  }

                  result = new TokenResult(token);
               } catch (TokenException e) {
                  synchronized(fetcher) {
                     TokenCallback callback = fetcher.callback;
                     if (callback != null) {
                        callback.onError(e);
                     }
                  }

                  result = new TokenResult(e);
               }

               return result;
            }
            case 4: {
               WorkDatabase database = (WorkDatabase)((AutoHideHandle)this.payload).database;
               // Kind 4: returns the stored next scheduler id and stores the following one,
               // starting from 0 when nothing is stored.
               Long storedId = database.preferenceDao().getLongValue("next_job_scheduler_id");
               int current;
               if (storedId != null) {
                  // The stored long is narrowed to int, so a value outside the int range wraps.
                  current = (int)storedId.longValue();
               } else {
                  current = 0;
               }

               // Example: stored 7 returns 7 and stores 8; stored Integer.MAX_VALUE returns it and
               // stores 0 instead of overflowing.
               int next = current == Integer.MAX_VALUE ? 0 : current + 1;
               PreferenceStore store = database.preferenceDao();
               PreferenceEntry entry = new PreferenceEntry("next_job_scheduler_id", (long)next);
               TransactionRunner.run(store.database, false, true, new DaoTask(store, entry, (byte)4));
               int id = 0;
               // Only a negative current fails this test; it then returns 0, and the second write
               // replaces the first. Example: stored -5 first stores -4, then 1.
               if (current >= 0 && current <= Integer.MAX_VALUE) {
                  id = current;
               } else {
                  PreferenceStore resetStore = database.preferenceDao();
                  PreferenceEntry resetEntry = new PreferenceEntry("next_job_scheduler_id", 1L);
                  TransactionRunner.run(resetStore.database, false, true, new DaoTask(resetStore, resetEntry, (byte)4));
               }

               return id;
            }
            case 5: {
               JsReplyProxyBoundaryInterface proxy = (JsReplyProxyBoundaryInterface)this.payload;
               return new JsReplyProxyAdapter(proxy);
            }
            case 6: {
               // Kind 6: same flow as kind 9, but it always calls fetchToken, with no cached-token
               // branch.
               DirectTokenFetcher fetcher = (DirectTokenFetcher)this.payload;
               TokenResult result;
               try {
                  Token token = fetcher.fetchToken();
                  result = new TokenResult(token);
               } catch (Throwable e) {
                  // fetchToken() does not declare TokenException, so it is told apart here
                  if (e instanceof TokenException) {
                     result = new TokenResult((TokenException)e);
                  } else {
                     result = new TokenResult(new TokenException(6, (String)null, e));
                  }
               }

               synchronized(fetcher) {
                  TokenListener listener = fetcher.listener;
                  if (listener != null) {
                     Token token = result.token;
                     if (token != null) {
                        listener.onToken(token);
                     } else {
                        listener.onError(result.error);
                     }
                  }
               }

               return result;
            }
            case 7: {
               ParcelFileDescriptor descriptor = (ParcelFileDescriptor)this.payload;
               // Kind 7 covers the whole file over a duplicate of the payload: offset 0 and length
               // -1, AssetFileDescriptor's unknown length.
               return new AssetFileDescriptor(descriptor.dup(), 0L, -1L);
            }
            case 8:
               // Kind 8 invokes the pending call and returns its result.
               return ((PendingCall)this.payload).invoke();
            case 9:
               return this.fetchAndNotify();
            case 10: {
               CrashReportController controller = (CrashReportController)((TypedHolder)this.payload).value;
               SettingsClient client = (SettingsClient)controller.settingsClient;
               SettingsRequest request = (SettingsRequest)controller.settingsRequest;
               String url = client.url;
               // Kind 10 makes a blocking network request, so it first checks that it runs on a
               // thread allowed to block.
               WorkerChecks.checkBlockingThread();
               Object settings = null;
               try {
                  // Both the query parameters and the extra headers come from the controller's
                  // settings request.
                  HashMap queryParams = SettingsClient.buildQueryParams(request);
                  SerializedParameters httpRequest = new SerializedParameters(url, queryParams);
                  httpRequest.header("User-Agent", "Crashlytics Android SDK/21.1.0");
                  httpRequest.header("X-CRASHLYTICS-DEVELOPER-TOKEN", "");
                  SettingsClient.applyHeaders(httpRequest, request);
                  String requestMessage = "Requesting settings from ".concat(url);
                  if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                     Log.d("FirebaseCrashlytics", requestMessage, (Throwable)null);
                  }

                  String paramsMessage = "Settings query params were: " + queryParams;
                  if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                     Log.v("FirebaseCrashlytics", paramsMessage, (Throwable)null);
                  }

                  settings = client.handleResponse(httpRequest.execute());
               } catch (IOException e) {
                  // A failed request is logged and produces a null result rather than an
                  // exception.
                  Log.e("FirebaseCrashlytics", "Settings request failed.", e);
               }

               return settings;
            }
            case 11:
               return this.initAppInfoTracker();
            case 12:
               return this.initFallbackProvider();
            case 13:
               // Kind 13 returns whatever the provider yields, cast to InitStatus.
               return (dramerex.InitStatus)((ValueProvider)this.payload).get();
            case 14: {
               dramerex.ScreenStateReceiver receiver = (dramerex.ScreenStateReceiver)this.payload;
               IntentFilter filter = new IntentFilter();
               filter.addAction("android.intent.action.USER_PRESENT");
               filter.addAction("android.intent.action.SCREEN_OFF");
               // Kind 14: registers the payload as a broadcast receiver for user-present and
               // screen-off events on its own context.
               receiver.context.registerReceiver(receiver, filter);
               return null;
            }
            default: {
               dramerex.DiskStore store = (dramerex.DiskStore)this.payload;
               Object value;
               // Default kind: reads the store's file under its lock; try-with-resources closes
               // the stream before the parsed value is returned.
               synchronized(store) {
                  try {
                     try (FileInputStream input = new FileInputStream(store.file)) {
                        return store.serializer.readFrom(input);
                     }
                  } catch (FileNotFoundException e) {
                     // A missing file means no data yet, so the serializer's default is returned;
                     // this catch must stay before IOException, which it extends.
                     value = store.serializer.getDefaultValue();
                  } catch (WrappedException e) {
                     value = store.errorHandler.apply(e);
                  } catch (IOException e) {
                     // Plain IOExceptions are wrapped, so errorHandler receives a WrappedException
                     // in both of its calls.
                     value = store.errorHandler.apply(new WrappedException(e));
                  }
               }

               return value;
            }
         }
      } catch (Throwable e) {
         // Every throwable from the cases is rethrown unchanged, which lets checked exceptions
         // past call's IOException-only signature.
         throw rethrowUnchecked(e);
      }
   }

   // Rethrows any throwable without having to declare it.
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // T is erased, so the cast is unchecked and the original throwable is thrown as it is; the
      // RuntimeException return type lets callers write throw to end a path.
      throw (T)thrown;
   }
}

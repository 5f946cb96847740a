/*
 * Acts as many unrelated callbacks in one class: each constructor stores a role code in kind and
 * the object that role works on in target, and every interface method casts target to the type its
 * role expects. The methods that switch on kind are onActivityResult, accept and the three
 * search-query methods; all others ignore kind and assume target's type, so a mismatched kind and
 * target fails with a ClassCastException at the first cast. Roles include finishing document-scan
 * and billing link-flow results, building storage file metadata from JSON, sending location and
 * client requests to a remote service through Binder parcels, routing search-view events to the
 * viewer activities, relaying WebView messages, logging profile-install results, and forwarding
 * toolbar, layout and WebView-settings calls. The object holds no state beyond kind and target,
 * and no method checks that they belong together.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.os.WorkSource;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.google.android.gms.location.LocationRequest;
import com.google.mlkit.vision.documentscanner.internal.GmsDocumentScanningDelegateActivity;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import net.telrario.officereader.databinding.ActivityViewCodeBinding;
import net.telrario.officereader.databinding.ActivityViewEmlReaderBinding;
import net.telrario.officereader.databinding.ActivityViewIpynbBinding;
import net.telrario.officereader.databinding.ActivityViewMathmlBinding;
import net.telrario.officereader.databinding.ActivityViewPgnBinding;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface;
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewStartUpConfigBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiRoleHandler implements RemoteTask, ViewAction, ThrowingFunction, Adapter, MenuCallback, SearchQueryListener, ModelLoaderSource, WebMessageListenerBoundaryInterface, WebViewStartUpConfigBoundaryInterface, Precondition, ActivityResultListener {
   /**
    * Role code read only by the switch-based methods; the constructors set 7, 9, 23, 25 or 29
    * themselves, and other codes such as 13 to 18, 24 and 27 come through the generic
    * constructors.
    */
   public final byte kind;
   /**
    * The object the current role acts on, never checked against kind; it is not final, so it can
    * be assigned after construction, for example by the constructor that takes only kind.
    */
   public Object target;

   /**
    * Kind 27 treats the result as a document-scan outcome; every other kind treats target as the
    * billing proxy activity finishing an external link flow.
    */
   @Override
   public final void onActivityResult(Object o) {
      switch (this.kind) {
         case 27: {
            LaunchResult result = (LaunchResult) o;
            GmsDocumentScanningDelegateActivity activity = (GmsDocumentScanningDelegateActivity) this.target;
            Context applicationContext = activity.getApplicationContext();
            // Parsing uses the application context, not the activity, and runs inside a
            // ScanResultTask on BackgroundExecutor rather than on the calling thread.
            ScanResultParser parser = new ScanResultParser(applicationContext, (byte) 4);
            int resultCode = result.resultCode;
            Intent data = result.data;
            TaskCompletion completion = new TaskCompletion();
            ScanResultTask task = new ScanResultTask(parser, resultCode, data, completion);
            BackgroundExecutor.INSTANCE.execute(task);
            ListenerWrapper successListener = new ListenerWrapper((byte) 4, activity);
            PendingTask pending = completion.source;
            // getClass() on the task source throws NullPointerException when it is null, before
            // any listener is attached.
            pending.getClass();
            // The success listener is posted to the main executor; the failure listener is
            // registered without an executor argument.
            pending.addSuccessListener(MainExecutors.MAIN, successListener);
            pending.addFailureListener(new ScanFailureListener(activity));
            return;
         }
         default: {
            ProxyBillingActivityV2 activity = (ProxyBillingActivityV2) this.target;
            final LaunchResult result = (LaunchResult) o;
            final Intent resultData = result.data;
            final int resultCode = result.resultCode;
            // A missing result Intent leaves the bundle null, and the receiver below then gets a
            // null bundle when the flow succeeded.
            Bundle bundle = (resultData == null) ? null : resultData.getExtras();

            // Any code other than OK gets a bundle carrying error reason 134 and a detail string;
            // for example resultCode 0 yields the detail "Launch external link flow finished with
            // error resultCode: 0", and an existing extras bundle is edited in place.
            if (resultCode != -1) { // Activity.RESULT_OK is -1.
               if (bundle == null) {
                  bundle = new Bundle();
               }
               BillingHelper.logWarn("ProxyBillingActivityV2", "Launch external link flow finished with resultCode: " + resultCode);
               bundle.putInt("INTERNAL_LOG_ERROR_REASON", 134);
               bundle.putString("INTERNAL_LOG_ERROR_ADDITIONAL_DETAILS", "Launch external link flow finished with error resultCode: " + resultCode);
            }
            // The billing response code comes from the Intent alone, so an OK activity result can
            // still report a nonzero responseCode and the two are logged on separate checks.
            final int responseCode = BillingHelper.resultFromIntent(resultData, "ProxyBillingActivityV2").responseCode;

            final ResultReceiver receiver = activity.F;
            // With no receiver the outcome is only logged and the caller never hears the response
            // code.
            if (receiver != null) {
               receiver.send(responseCode, bundle);
            } else {
               BillingHelper.logWarn("ProxyBillingActivityV2", "Launch external link flow result receiver is null");
            }

            if (responseCode != 0) {
               BillingHelper.logWarn("ProxyBillingActivityV2", "Launch external link flow finished with billing responseCode: " + responseCode);
            }

            // The activity finishes on every path, and only after the receiver has been notified.
            activity.finish();
            return;
         }
      }
   }
   public MultiRoleHandler(CustomTabsIntentBuilder client, CallbackKey handler) {
      super();
      this.kind = 23;

      this.target = client;
   }
   /**
    * Links writer and handler both ways by setting writer.writer to this object; writeNested later
    * uses target as its output and passes this object back into the schema as the writer.
    */
   public MultiRoleHandler(AnimationHost writer) {
      super();
      this.kind = 25;

      this.target = writer;
      writer.writer = this;
   }
   /**
    * General constructor; the caller must pair a kind with the target type that kind's methods
    * cast to.
    */
   public MultiRoleHandler(byte kind, Object target) {
      super();
      this.kind = kind;
      this.target = target;
   }
   /**
    * Kind 9: builds a FileMetadata from a storage metadata JSON object and keeps it as target, so
    * copyMetadata can be called afterwards.
    */
   public MultiRoleHandler(JSONObject metadata, StorageRef ref) throws JSONException {
      super();
      this.kind = 9;

      // Every optional field starts as a default Absent that is not user-provided, so fields
      // missing from the JSON stay distinguishable from values that were set.
      FileMetadata result = new FileMetadata();
      result.name = null;
      result.storage = null;
      result.bucket = null;
      result.contentType = Absent.withDefault("");
      result.cacheControl = Absent.withDefault("");
      result.contentDisposition = Absent.withDefault("");
      result.contentEncoding = Absent.withDefault("");
      result.contentLanguage = Absent.withDefault("");
      result.customMetadata = Absent.withDefault(Collections.EMPTY_MAP);
      this.target = result;

      metadata.optString("generation");
      result.name = metadata.optString("name");
      result.bucket = metadata.optString("bucket");
      metadata.optString("metageneration");
      metadata.optString("timeCreated");
      metadata.optString("updated");
      metadata.optLong("size");
      metadata.optString("md5Hash");
      // Custom metadata is read only when the key is present and not JSON null; getJSONObject
      // throws JSONException if the value is not an object.
      if (metadata.has("metadata") && !metadata.isNull("metadata")) {
         JSONObject custom = metadata.getJSONObject("metadata");
         Iterator<String> keys = custom.keys();

         while(keys.hasNext()) {
            String key = keys.next();
            String entry = custom.getString(key);
            Absent values = (Absent) result.customMetadata;
            // The first custom key replaces the shared empty default with a fresh user-provided
            // HashMap, since Collections.EMPTY_MAP rejects put; for {"a":"1","b":"2"} key a
            // creates the map and key b reuses it.
            if (!values.userProvided) {
               values = Absent.withValue(new HashMap<>());
               result.customMetadata = values;
            }

            ((Map) values.value).put(key, entry);
         }
      }

      // Each standard header becomes user-provided only when present and non-null; "contentType":
      // null or a missing key both leave the default empty value.
      String value = getOptionalString("contentType", metadata);
      if (value != null) {
         result.contentType = Absent.withValue(value);
      }

      value = getOptionalString("cacheControl", metadata);
      if (value != null) {
         result.cacheControl = Absent.withValue(value);
      }

      value = getOptionalString("contentDisposition", metadata);
      if (value != null) {
         result.contentDisposition = Absent.withValue(value);
      }

      value = getOptionalString("contentEncoding", metadata);
      if (value != null) {
         result.contentEncoding = Absent.withValue(value);
      }

      value = getOptionalString("contentLanguage", metadata);
      if (value != null) {
         result.contentLanguage = Absent.withValue(value);
      }

      ((FileMetadata)this.target).storage = ref;
   }
   /**
    * Kind 7: seeds a SpongeDigest(256, 0) kept as target with bytes 0 to 31 of input followed by
    * the single byte last, in that order.
    */
   public MultiRoleHandler(byte last, byte[] input) {
      super();
      this.kind = 7;

      ByteDigest digest = new SpongeDigest(256, 0);
      this.target = digest;
      digest.update(input, 0, 32);
      digest.absorb(last);
   }
   /**
    * Leaves target null, so it must be assigned before any method that casts it is called.
    */
   public MultiRoleHandler(byte kind) {
      this.kind = kind;
   }
   /**
    * Missing keys and JSON null both give null, so callers cannot tell them apart; any other value
    * is returned through getString.
    */
   public static String getOptionalString(String key, JSONObject object) throws JSONException {
      if (object.has(key) && !object.isNull(key)) {
         return object.getString(key);
      }
      return null;
   }
   /**
    * Builds a kind 29 handler whose target is a SymbolType; "x" maps through SymbolTypes.of('x'),
    * while null, "" or "ab" all give UNINITIALIZED because TextUtils.isEmpty accepts null.
    */
   public static MultiRoleHandler fromString(String text) {
      // Only a single character maps to a symbol type.
      SymbolType type = !TextUtils.isEmpty(text) && text.length() <= 1 ? SymbolTypes.of(text.charAt(0)) : SymbolType.UNINITIALIZED;
      return new MultiRoleHandler((byte) 29, type);
   }
   /**
    * Needs a kind 9 target. The defaults set first are all overwritten by the source's values, so
    * the result is a shallow copy: the Absent holders, the StorageRef and any custom metadata map
    * are shared with the source, and a put into one map shows in both.
    */
   public final FileMetadata copyMetadata() {
      FileMetadata source = (FileMetadata)this.target;
      FileMetadata copy = new FileMetadata();
      copy.name = null;
      copy.storage = null;
      copy.bucket = null;
      copy.contentType = Absent.withDefault("");
      copy.cacheControl = Absent.withDefault("");
      copy.contentDisposition = Absent.withDefault("");
      copy.contentEncoding = Absent.withDefault("");
      copy.contentLanguage = Absent.withDefault("");
      copy.customMetadata = Absent.withDefault(Collections.EMPTY_MAP);
      Checks.checkNotNull(source);
      copy.name = (String) source.name;
      copy.storage = (StorageRef) source.storage;
      copy.bucket = (String) source.bucket;
      copy.contentType = (Absent) source.contentType;
      copy.cacheControl = (Absent) source.cacheControl;
      copy.contentDisposition = (Absent) source.contentDisposition;
      copy.contentEncoding = (Absent) source.contentEncoding;
      copy.contentLanguage = (Absent) source.contentLanguage;
      copy.customMetadata = (Absent) source.customMetadata;
      return copy;
   }
   /**
    * Kind 24 sends a one-way client request; every other kind resolves a location query by trying
    * the service's newest supported call first and falling back step by step, and any Throwable is
    * rethrown unchecked.
    */
   @Override
   public final void accept(Object o, Object o1) {
      try {
         switch(this.kind) {
            case 24 : {
               TaskCompletion completion = (TaskCompletion) o1;
               BaseProxy service = (ClientServiceProxy) ((ServiceClient) o).getService();
               ClientRequest request = (ClientRequest) this.target;
               // The parcel is recycled in the finally block even when transact throws. Flag 1 is
               // IBinder.FLAG_ONEWAY, which is why no reply parcel is passed, and the completion
               // is set to null once transact returns.
               Parcel parcel = service.obtainParcel();
               ClientParcels.writeParcelable(parcel, request);
               try {
                  service.remote.transact(1, parcel, null, 1);
               } finally {
                  parcel.recycle();
               }
               completion.setResult(null);
               return;
            }
            default : {
               TaskCompletion completion = (TaskCompletion) o1;
               LocationClient client = (LocationClient) o;
               LocationQuery query = (LocationQuery) this.target;
               // Prefer the callback-based API when the service supports it.
               ApiFeature[] features = client.getAvailableFeatures();
               // The scan stops at the first feature named location_updates_with_callback; if that
               // entry's version is below 1 the loop breaks without looking at later entries and
               // the next strategy is tried.
               if (features != null) {
                  int index = 0;
                  while (true) {
                     ApiFeature feature;
                     if (index < features.length) {
                        feature = features[index];
                        if (!"location_updates_with_callback".equals(feature.name)) {
                           index++;
                           continue;
                        }
                     } else {
                        feature = null;
                     }
                     if (feature != null && feature.getVersion() >= 1L) {
                        BaseProxy service = (LocationServiceProxy) client.getService();
                        LocationCallbackBinder callback = new LocationCallbackBinder(completion);
                        LocationReceiver receiver = new LocationReceiver(4, null, callback, null, null);
                        Parcel parcel = Parcel.obtain();
                        parcel.writeInterfaceToken(service.descriptor);
                        LocationParcels.writeParcelable(parcel, query);
                        LocationParcels.writeParcelable(parcel, receiver);
                        // Transaction 92 carries the query and a LocationReceiver that wraps the
                        // completion callback; the reply parcel is recycled before returning.
                        Parcel reply = service.transactForReply(parcel, 92);
                        IBinder binder = reply.readStrongBinder();
                        if (binder != null) {
                           IInterface token = binder.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken");
                           if (token instanceof CancelToken) {
                              CancelToken cancelToken = (CancelToken) token;
                           }
                        }
                        reply.recycle();
                        return;
                     }
                     break;
                  }
               }

               ApiFeature[] currentFeatures = client.getAvailableFeatures();
               // Second strategy: needs get_current_location at version 2 or higher, and sends
               // transaction 87 with the callback binder written directly after the query.
               if (currentFeatures != null) {
                  int index = 0;
                  while (true) {
                     ApiFeature feature;
                     if (index < currentFeatures.length) {
                        feature = currentFeatures[index];
                        if (!"get_current_location".equals(feature.name)) {
                           index++;
                           continue;
                        }
                     } else {
                        feature = null;
                     }
                     if (feature != null && feature.getVersion() >= 2L) {
                        BaseProxy service = (LocationServiceProxy) client.getService();
                        LocationCallbackBinder callback = new LocationCallbackBinder(completion);
                        Parcel parcel = Parcel.obtain();
                        parcel.writeInterfaceToken(service.descriptor);
                        LocationParcels.writeParcelable(parcel, query);
                        parcel.writeStrongBinder(callback);
                        Parcel reply = service.transactForReply(parcel, 87);
                        IBinder binder = reply.readStrongBinder();
                        if (binder != null) {
                           IInterface token = binder.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken");
                           if (token instanceof CancelToken) {
                              CancelToken cancelToken = (CancelToken) token;
                           }
                        }
                        reply.recycle();
                        return;
                     }
                     break;
                  }
               }

               // Fall back to a one-shot location update request.
               FallbackLocationCallback fallback = new FallbackLocationCallback(client, completion);
               // Last strategy: registers a location-update listener keyed by the fallback
               // callback and the tag GetCurrentLocation, and completes the caller's task through
               // that registration.
               DirectExecutor executor = DirectExecutor.INSTANCE;
               ListenerRegistration registration = new ListenerRegistration(0);
               registration.executor = executor;
               Checks.checkNotEmpty("GetCurrentLocation");
               registration.key = new CallbackKey(fallback, "GetCurrentLocation");
               Objects.requireNonNull((CallbackKey) registration.key);
               CurrentLocationListener listener = new CurrentLocationListener(registration, completion, (byte) 0);
               TaskCompletion registered = new TaskCompletion();
               // Priority is validated and durationMillis must be strictly positive, so a query
               // with durationMillis 0 fails here before anything is registered.
               int priority = query.priority;
               Checks.checkArgument("intervalMillis must be greater than or equal to 0", 0L >= 0L);
               PriorityChecks.checkPriority(priority);
               long durationMillis = query.durationMillis;
               Checks.checkArgument("durationMillis must be greater than 0", durationMillis > 0L);
               int granularity = query.granularity;
               int throttleValue = 2;
               int granularityValid;
               int granularityValue;
               // Granularity 0, 1 and 2 are accepted; any other value, for example 3, reaches
               // failArgument with that number and no request is sent.
               if (granularity != 0 && granularity != 1) {
                  if (granularity == 2) {
                     granularityValid = 1;
                     granularityValue = 2;
                  } else {
                     granularityValue = granularity;
                     granularityValid = 0;
                  }
               } else {
                  granularityValid = 1;
                  granularityValue = granularity;
               }

               Object[] granularityArgs = {granularityValue};
               if (granularityValid != 0) {
                  long maxUpdateAge = query.maxUpdateAgeMillis;
                  // maxUpdateAgeMillis must be -1 or at least 0; -5 fails this check.
                  Checks.checkArgument("maxUpdateAgeMillis must be greater than or equal to 0, or IMPLICIT_MAX_UPDATE_AGE", maxUpdateAge == -1L || maxUpdateAge >= 0L);
                  boolean bypass = query.bypass;
                  int throttle = query.throttleBehavior;
                  int throttleValid;
                  // Throttle behavior follows the same 0 to 2 rule; throttleValue starts at 2, so
                  // it already holds the right value for the throttle == 2 branch.
                  if (throttle != 0 && throttle != 1) {
                     if (throttle == 2) {
                        throttleValid = 1;
                     } else {
                        throttleValue = throttle;
                        throttleValid = 0;
                     }
                  } else {
                     throttleValid = 1;
                     throttleValue = throttle;
                  }

                  Object[] throttleArgs = {throttleValue};
                  if (throttleValid != 0) {
                     WorkSource workSource = query.workSource;
                     // -1 becomes 0 for the built request, so a query with -1 and one with 0
                     // produce the same maximum update age, while 5000 passes through unchanged.
                     long effectiveMaxAge = maxUpdateAge == -1L ? 0L : maxUpdateAge;
                     // The WorkSource copy constructor keeps the request from sharing the query's
                     // WorkSource instance.
                     WorkSource sourceCopy = new WorkSource(workSource);
                     LocationRequest request = new LocationRequest(priority, 0L, 0L, 0L, Long.MAX_VALUE, durationMillis, Integer.MAX_VALUE, 0.0F, true, effectiveMaxAge, granularity, throttle, bypass, sourceCopy, null);
                     CallbackKey key = (CallbackKey) registration.key;
                     Objects.requireNonNull(key);
                     // Feature support is checked again here to choose between the callback
                     // registration path and the older update-request path.
                     ApiFeature[] updateFeatures = client.getAvailableFeatures();
                     int supportsCallback;
                     check: {
                        if (updateFeatures != null) {
                           int index = 0;
                           while (true) {
                              ApiFeature feature;
                              if (index < updateFeatures.length) {
                                 feature = updateFeatures[index];
                                 if (!"location_updates_with_callback".equals(feature.name)) {
                                    index++;
                                    continue;
                                 }
                              } else {
                                 feature = null;
                              }
                              if (feature != null && feature.getVersion() >= 1L) {
                                 supportsCallback = 1;
                                 break check;
                              }
                              break;
                           }
                        }
                        supportsCallback = 0;
                     }

                     // All map changes and the remote call happen under the lock on the listeners
                     // map, so two registrations with the same key cannot interleave.
                     synchronized (client.listeners) {
                        ListenerTransport existing = (ListenerTransport) client.listeners.get(key);
                        // Without callback support an existing listener under the same key is
                        // refused with IllegalStateException after a null check on its holder;
                        // with support, the existing transport is passed along as the previous
                        // one.
                        if (existing != null && supportsCallback == 0) {
                           existing.holder.getClass();
                           throw new IllegalStateException();
                        }
                        ListenerTransport transport = new ListenerTransport(listener);
                        // The new transport replaces any map entry under this key before the
                        // remote call, so it stays mapped even if the transaction then throws.
                        client.listeners.put(key, transport);
                        if (supportsCallback != 0) {
                           BaseProxy service = (LocationServiceProxy) client.getService();
                           String keyId = key.idString();
                           ListenerTransport previous = existing == null ? null : existing;
                           LocationReceiver receiver = new LocationReceiver(2, previous, transport, null, keyId);
                           StatusCallbackBinder statusCallback = new StatusCallbackBinder(null, registered);
                           Parcel parcel = Parcel.obtain();
                           parcel.writeInterfaceToken(service.descriptor);
                           LocationParcels.writeParcelable(parcel, receiver);
                           LocationParcels.writeParcelable(parcel, request);
                           parcel.writeStrongBinder(statusCallback);
                           // Callback-capable path: transaction 88 carries the receiver, the
                           // request and a status callback that completes the registration task.
                           service.transactOneWay(parcel, 88);
                        } else {
                           BaseProxy service = (LocationServiceProxy) client.getService();
                           RequestWrapper wrapper = new RequestWrapper(request, null, false, false, false, false, Long.MAX_VALUE);
                           RegistrationCallback callback = new RegistrationCallback(registered, transport);
                           String keyId = key.idString();
                           LocationUpdateRequest update = new LocationUpdateRequest(1, wrapper, null, transport, null, callback, keyId);
                           Parcel parcel = Parcel.obtain();
                           parcel.writeInterfaceToken(service.descriptor);
                           LocationParcels.writeParcelable(parcel, update);
                           // Older path: transaction 59 carries a LocationUpdateRequest whose
                           // callback receives the registration task and the transport.
                           service.transactOneWay(parcel, 59);
                        }
                     }
                     // A CompletionForwarder of kind 1 is attached to the registration task and
                     // given the caller's completion.
                     registered.source.addCompletionListener(new CompletionForwarder((byte) 1, completion));
                  } else {
                     AppLogger.failArgument("throttle behavior %d must be a ThrottleBehavior.THROTTLE_* constant", throttleArgs);
                  }
               } else {
                  AppLogger.failArgument("granularity %d must be a Granularity.GRANULARITY_* constant", granularityArgs);
               }
               return;
            }
         }
      } catch (Throwable thrown) {
         // sneakyThrow always throws the original Throwable, checked or not, without wrapping it;
         // this throw statement only satisfies the compiler and is never reached.
         throw sneakyThrow(thrown);
      }
   }
   /**
    * Passes the scope straight to the SuspendBlock held as target and returns its result
    * unchanged.
    */
   @Override
   public final Object apply(ComponentScope scope) {
      return ((SuspendBlock)this.target).invoke(scope);
   }
   /**
    * Subtracts the child's left margin from the value the static helper returns, so the start
    * includes the margin; 120 with leftMargin 8 gives 112.
    */
   @Override
   public final int getChildStart(View view) {
      ViewGroup.MarginLayoutParams layoutParams = (FullSizeLayoutParams) view.getLayoutParams();
      return androidx.recyclerview.widget.e.z(view) - layoutParams.leftMargin;
   }

   /**
    * Turns favicon downloading off through the WebView settings boundary object held as target.
    */
   public void disableDownloadFavicons() {
      ((WebSettingsBoundaryInterface)this.target).setDownloadFaviconsEnabled(false);
   }

   /**
    * The mode is passed through unchanged, with no range check here.
    */
   public void setForceDarkMode(int mode) {
      ((WebSettingsBoundaryInterface)this.target).setForceDark(mode);
   }
   @Override
   public final int getParentStart() {
      return ((androidx.recyclerview.widget.e)this.target).H();
   }

   public void setAlgorithmicDarkening(boolean allowed) {
      ((WebSettingsBoundaryInterface)this.target).setAlgorithmicDarkeningAllowed(allowed);
   }
   /**
    * The next index is read from the view passed in, but the pager that moves is the one held by
    * the factory, and only when its r flag is set; the method returns true either way.
    */
   @Override
   public final boolean perform(View view) {
      ViewPager2 pager = (ViewPager2) view;
      ViewModelProviderFactory factory = (ViewModelProviderFactory) this.target;
      int next = pager.getCurrentItem() + 1;
      ViewPager2 viewPager = (ViewPager2) factory.viewPager;
      if (viewPager.r) {
         viewPager.e(next, true);
      }
      return true;
   }
   /**
    * Turns a profile-install result code into a log label; codes 9, 12 and any other unlisted code
    * log an empty string.
    */
   @Override
   public final void onResultReceived(int code, Serializable data) {
      String message;
      switch (code) {
         case 1 :
            message = "RESULT_INSTALL_SUCCESS";
            break;
         case 2 :
            message = "RESULT_ALREADY_INSTALLED";
            break;
         case 3 :
            message = "RESULT_UNSUPPORTED_ART_VERSION";
            break;
         case 4 :
            message = "RESULT_NOT_WRITABLE";
            break;
         case 5 :
            message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
            break;
         case 6 :
            message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
            break;
         case 7 :
            message = "RESULT_IO_EXCEPTION";
            break;
         case 8 :
            message = "RESULT_PARSE_EXCEPTION";
            break;
         case 10 :
            message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
            break;
         case 11 :
            message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
            break;
         default :
            message = "";
            break;
      }

      // Codes 6, 7 and 8 are logged as errors with data cast to Throwable, so for those codes data
      // must be a Throwable or null; every other code is logged at debug level without data.
      if (code != 6 && code != 7 && code != 8) {
         Log.d("ProfileInstaller", message);
      } else {
         Log.e("ProfileInstaller", message, (Throwable)data);
      }

      ((ProfileInstallReceiver)this.target).setResultCode(code);
   }
   @Override
   public final Executor getBackgroundExecutor() {
      return ((ExecutorConfig)this.target).executor;
   }
   @Override
   public final Set getProfileNamesToLoad() {
      return ((ExecutorConfig)this.target).registrations;
   }
   /**
    * Advertises exactly two features to the WebView startup boundary: web message listeners and
    * array-buffer payloads.
    */
   @Override
   public final String[] getSupportedFeatures() {
      return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
   }
   /**
    * Returns n minus the value of I(); with n 1080 and I() 16 the end is 1064.
    */
   @Override
   public final int getParentEnd() {
      androidx.recyclerview.widget.e manager = (androidx.recyclerview.widget.e)this.target;
      return manager.n - manager.I();
   }
   @Override
   public final void onDiagnosticReceived() {
      Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
   }
   @Override
   public final View getChildAt(int index) {
      return ((androidx.recyclerview.widget.e)this.target).u(index);
   }
   /**
    * Adds the child's right margin to the value the static helper returns; 300 with rightMargin 12
    * gives 312.
    */
   @Override
   public final int getChildEnd(View view) {
      ViewGroup.MarginLayoutParams layoutParams = (FullSizeLayoutParams) view.getLayoutParams();
      return androidx.recyclerview.widget.e.C(view) + layoutParams.rightMargin;
   }

   /**
    * All lookups share one TypedValue, so each resolveAttribute overwrites the previous result;
    * the post-splash theme is applied last and only when it resolves to a resource id other than
    * 0.
    */
   public void applyThemeOverrides() {
      TypedValue value = new TypedValue();
      MainActivity activity = (MainActivity)this.target;
      Resources.Theme theme = activity.getTheme();
      theme.resolveAttribute(R.attr.windowSplashScreenBackground, value, true);
      if (theme.resolveAttribute(R.attr.windowSplashScreenAnimatedIcon, value, true)) {
         ResourceUtils3.getDrawable(activity, value.resourceId);
      }

      theme.resolveAttribute(R.attr.splashScreenIconSize, value, true);
      if (theme.resolveAttribute(R.attr.postSplashScreenTheme, value, true)) {
         int resourceId = value.resourceId;
         if (resourceId != 0) {
            activity.setTheme(resourceId);
         }
      }
   }
   /**
    * Menu providers prepare the menu only while no overflow presenter exists or its overflow is
    * not showing; the toolbar's MenuCallback is then forwarded the change in either case, if one
    * is set.
    */
   @Override
   public final void onMenuModeChange(MenuModel menu) {
      Toolbar toolbar = (Toolbar)this.target;
      OverflowPresenter presenter = toolbar.a.t;
      if (presenter == null || !presenter.isOverflowShowing()) {
         for (MenuItemProvider provider : (CopyOnWriteArrayList<MenuItemProvider>) toolbar.G.c) {
            ((HostedMenuProvider) provider).host.prepareMenu(menu);
         }
      }

      MenuCallback callback = toolbar.P;
      if (callback != null) {
         callback.onMenuModeChange(menu);
      }

   }
   /**
    * Returns false when the toolbar has no MenuCallback, otherwise that callback's result.
    */
   @Override
   public final boolean onMenuItemSelected(MenuModel menu, MenuItem item) {
      MenuCallback callback = ((Toolbar)this.target).P;
      return callback != null && callback.onMenuItemSelected(menu, item);
   }

   /**
    * Each incoming port is wrapped in a kind 23 PortWrapper, and the message payload is read
    * through the array-buffer API when that feature is supported.
    */
   @Override
   public final void onPostMessage(WebView view, InvocationHandler message, Uri sourceOrigin, boolean isMainFrame, InvocationHandler replyProxy) {
      WebMessageBoundaryInterface boundaryMessage = (WebMessageBoundaryInterface)BoundaryProxies.castTo(WebMessageBoundaryInterface.class, message);
      InvocationHandler[] ports = boundaryMessage.getPorts();
      PortWrapper[] wrappedPorts = new PortWrapper[ports.length];

      for(int i = 0; i < ports.length; ++i) {
         InvocationHandler port = ports[i];
         PortWrapper wrapper = new PortWrapper((byte)23, false);
         wrapper.delegate = (WebMessagePortBoundaryInterface)BoundaryProxies.castTo(WebMessagePortBoundaryInterface.class, port);
         wrappedPorts[i] = wrapper;
      }

      JsMessage jsMessage;
      if (FeatureFlags.ARRAY_BUFFER.isSupported()) {
         WebMessagePayloadBoundaryInterface payload = (WebMessagePayloadBoundaryInterface)BoundaryProxies.castTo(WebMessagePayloadBoundaryInterface.class, boundaryMessage.getMessagePayload());
         int type = payload.getType();
         // Payload type 0 is read as a string and type 1 as a byte array; any other type leaves
         // jsMessage null and the listener is not called.
         if (type != 0) {
            if (type != 1) {
               jsMessage = null;
            } else {
               byte[] asArrayBuffer = payload.getAsArrayBuffer();
               jsMessage = new JsMessage(asArrayBuffer);
            }
         } else {
            String asString = payload.getAsString();
            jsMessage = new JsMessage(asString);
         }
      } else {
         // Without array-buffer support only string data is available, read through the older
         // getData call.
         String data = boundaryMessage.getData();
         jsMessage = new JsMessage(data);
      }

      if (jsMessage != null) {
         IsomorphicObjectBoundaryInterface proxy = (JsReplyProxyBoundaryInterface)BoundaryProxies.castTo(JsReplyProxyBoundaryInterface.class, replyProxy);
         // The reply proxy's peer is fetched or created before the listener held as target
         // receives the message, origin and main-frame flag.
         ReplyProxy peer = (ReplyProxy)proxy.getOrCreatePeer(new BackgroundTask2((byte)5, proxy));
         ((PostMessageListener) this.target).onPostMessage(jsMessage, sourceOrigin, isMainFrame);
      }

   }
   /**
    * Kinds 13 to 16 and 18 drive WebView-based viewers and return false; any other kind treats
    * target as ViewXdwActivity and returns true. An empty query clears the highlights and the
    * search view's query, while any other text starts a search.
    */
   @Override
   public final boolean onQueryTextChange(String query) {
      switch(this.kind) {
         case 13 : {
            ViewCodeActivity activity = (ViewCodeActivity)this.target;
            // The query is stored even when empty, so pendingFilePath becomes "" after the field
            // is cleared.
            activity.pendingFilePath = query;
            if (!query.isEmpty()) {
               activity.performSearch(query, true, true);
            } else {
               // The code viewer stops the WebView's own active search before the
               // accent-insensitive highlights are cleared.
               if (activity.binding.webView.isSearchActive()) {
                  activity.binding.webView.clearSearch();
               }

               ActivityViewCodeBinding binding = activity.binding;
               AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
               activity.binding.appbar.searchview.clearQuery();
            }

            return false;
         }
         case 14 : {
            ViewEmailMsgActivity activity = (ViewEmailMsgActivity)this.target;
            activity.pendingSearchQuery = query;
            boolean empty = query.isEmpty();
            ActivityViewEmlReaderBinding binding = activity.binding;
            if (!empty) {
               AccentInsensitiveWebViewSearch.search(binding.webView, query, binding.appbar.searchview);
            } else {
               AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
               activity.binding.appbar.searchview.clearQuery();
            }

            return false;
         }
         case 15 : {
            boolean empty = query.isEmpty();
            // The notebook viewer does not receive the query here; performSearch takes no
            // argument.
            ViewIpynbActivity activity = (ViewIpynbActivity)this.target;
            if (!empty) {
               activity.performSearch();
            } else {
               ActivityViewIpynbBinding binding = activity.binding;
               AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
               activity.binding.appbar.searchview.clearQuery();
            }

            return false;
         }
         case 16 : {
            ViewMathmlActivity activity = (ViewMathmlActivity)this.target;
            activity.documentKey = query;
            boolean empty = query.isEmpty();
            ActivityViewMathmlBinding binding = activity.binding;
            if (!empty) {
               AccentInsensitiveWebViewSearch.search(binding.webView, query, binding.appbar.searchview);
            } else {
               AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
               activity.binding.appbar.searchview.clearQuery();
            }

            return false;
         }
         case 18 : {
            boolean empty = query.isEmpty();
            ViewPgnActivity activity = (ViewPgnActivity)this.target;
            if (!empty) {
               activity.runSearch();
            } else {
               ActivityViewPgnBinding binding = activity.binding;
               AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
               activity.binding.appbar.searchview.clearQuery();
            }

            return false;
         }
         // Live changes go to the search controller with false as the second argument, while a
         // submit below calls submit instead.
         default :
            ((ViewXdwActivity)this.target).searchController.query(query, false);
            return true;
      }
   }
   /**
    * Clears highlights without clearing the search view's text, unlike the empty-query branch of
    * onQueryTextChange; kinds 14 and 16 also reset their stored query to null.
    */
   @Override
   public final boolean onQueryTextCleared() {
      switch(this.kind) {
         case 13 : {
            ViewCodeActivity activity = (ViewCodeActivity)this.target;
            if (activity.binding.webView.isSearchActive()) {
               activity.binding.webView.clearSearch();
            }

            ActivityViewCodeBinding binding = activity.binding;
            AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
            return false;
         }
         case 14 : {
            ViewEmailMsgActivity activity = (ViewEmailMsgActivity)this.target;
            activity.pendingSearchQuery = null;
            ActivityViewEmlReaderBinding binding = activity.binding;
            AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
            return false;
         }
         case 15 : {
            ActivityViewIpynbBinding binding = ((ViewIpynbActivity)this.target).binding;
            AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
            return false;
         }
         case 16 : {
            ViewMathmlActivity activity = (ViewMathmlActivity)this.target;
            activity.documentKey = null;
            ActivityViewMathmlBinding binding = activity.binding;
            AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
            return false;
         }
         case 18 : {
            ActivityViewPgnBinding binding = ((ViewPgnActivity)this.target).binding;
            AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
            return false;
         }
         default :
            ((ViewXdwActivity)this.target).searchController.clear();
            return true;
      }
   }
   /**
    * Every branch returns true. All roles except 13 drop focus from the search view after
    * searching, and kinds 15 and 18 run their search even for an empty query.
    */
   @Override
   public final boolean onQueryTextSubmit(String query) {
      switch(this.kind) {
         case 13 : {
            ViewCodeActivity activity = (ViewCodeActivity)this.target;
            // The code viewer stores and searches on submit just as on change, and keeps focus on
            // the search view.
            activity.pendingFilePath = query;
            if (!query.isEmpty()) {
               activity.performSearch(query, true, true);
            }

            return true;
         }
         case 14 : {
            ViewEmailMsgActivity activity = (ViewEmailMsgActivity)this.target;
            activity.pendingSearchQuery = query;
            if (!query.isEmpty()) {
               ActivityViewEmlReaderBinding binding = activity.binding;
               AccentInsensitiveWebViewSearch.search(binding.webView, query, binding.appbar.searchview);
            }

            activity.binding.appbar.searchview.clearFocus();
            return true;
         }
         case 15 : {
            ViewIpynbActivity activity = (ViewIpynbActivity)this.target;
            activity.performSearch();
            activity.binding.appbar.searchview.clearFocus();
            return true;
         }
         case 16 : {
            ViewMathmlActivity activity = (ViewMathmlActivity)this.target;
            activity.documentKey = query;
            if (!query.isEmpty()) {
               ActivityViewMathmlBinding binding = activity.binding;
               AccentInsensitiveWebViewSearch.search(binding.webView, query, binding.appbar.searchview);
            }

            activity.binding.appbar.searchview.clearFocus();
            return true;
         }
         case 18 : {
            ViewPgnActivity activity = (ViewPgnActivity)this.target;
            activity.runSearch();
            activity.binding.appbar.searchview.clearFocus();
            return true;
         }
         default : {
            ViewXdwActivity activity = (ViewXdwActivity)this.target;
            // The keyboard is hidden before the query reaches the search controller.
            KeyboardUtil.hide(activity);
            activity.searchController.submit(query);
            return true;
         }
      }
   }

   /**
    * Writes a length-delimited field (wire type 2): the tag, then the message's serialized size,
    * then the body through the schema with this object as writer; the size must be computed before
    * the body because the length precedes it.
    */
   public final void writeNested(int fieldNumber, Object value, MessageSchema schema) throws IOException {
      AnimationHost output = (AnimationHost)this.target;
      LiteMessage message = (LiteMessage)value;
      output.writeTag(fieldNumber, 2);
      output.writeLength(message.serializedSize(schema));
      schema.writeTo(message, this);
   }

   /**
    * Returns the enabled flag of the ExecutorConfig held as target.
    */
   @Override
   public final boolean shouldRunUiThreadStartUpTasks() {
      return ((ExecutorConfig)this.target).enabled;
   }
   /**
    * Ignores the descriptor and returns a new ResourceIdLoader on each call, bound to the
    * Resources held as target.
    */
   @Override
   public final FactoryNode adapt(FactoryDescriptor descriptor) {
      return new ResourceIdLoader((Resources)this.target, ObjectFileLoaderFactory.FILE_KIND);
   }

   // Rethrows checked exceptions from remote calls without wrapping them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast lets callers throw checked exceptions without declaring them; at the
      // call site T is inferred as RuntimeException, so no throws clause is needed there.
      throw (T) thrown;
   }
}

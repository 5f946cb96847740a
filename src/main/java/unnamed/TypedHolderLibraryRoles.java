// TypedHolder's roles that no constructor reaches, which copy library internals: kind 24 flag source and its protobuf writeMessage, kind 22 listener host, ofFirstChar (no caller), the Play-services location client calls (accept), the WebView start-up config, web-message listener and favicon setting (not in the served webkit), the Toolbar menu callbacks, the ML Kit scanner result (onActivityResult kind 26) and the Glide resource loader; kept out of the build.
package unnamed;

import androidx.activity.result.ActivityResult;

import net.telrario.officereader.R;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;
import android.os.WorkSource;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.migration.Migration;
import org.bouncycastle.crypto.digests.SHAKEDigest;
import androidx.viewpager2.widget.ViewPager2;
import com.android.billingclient.api.ProxyBillingActivityV2;
import com.google.android.gms.location.LocationRequest;
import com.google.mlkit.vision.documentscanner.internal.GmsDocumentScanningDelegateActivity;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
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
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewStartUpConfigBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;

public class TypedHolderLibraryRoles {
  public byte kind;
  public Object payload;

  /**
   * Kind 24 links both ways: payload is the sink and sink.wrapper points back here, which
   * writeMessage relies on when it passes this holder to the schema. A null sink throws
   * NullPointerException on the back-link assignment.
   */
  public TypedHolderLibraryRoles(FlagSource sink) {
    this.kind = 24;
    this.payload = sink;
    sink.wrapper = this;
  }

  /**
   * Kind 22 keeps only the host; the listenerId argument is not stored.
   */
  public TypedHolderLibraryRoles(CallbackHost host, ListenerId listenerId) {
    this.kind = 22;
    this.payload = host;
  }

  /**
   * Only a string of exactly one character is classified. TextUtils.isEmpty is true for null as
   * well as "", so null, "" and "xy" all give UNINITIALIZED while "x" gives classify('x'); the
   * result is wrapped as kind 28.
   */
  public static TypedHolder ofFirstChar(String str) {
    return new TypedHolder(
        (byte) 28,
        (TextUtils.isEmpty(str) || str.length() > 1)
            ? CharCategory.UNINITIALIZED
            : CharCategories.classify(str.charAt(0)));
  }

  /**
   * Every Throwable, including checked binder RemoteException, leaves through sneakyThrow
   * unchanged and undeclared. Kind 23 sends one request; every other kind is treated as a
   * current-location request.
   */
  public final void accept(Object obj, Object obj2) {
    try {
      switch (this.kind) {
        case 23:
          TaskSource taskSource = (TaskSource) obj2;
          RemoteServiceProxy serviceProxy = (RemoteServiceProxy) ((ServiceClient) obj).getService();
          RequestPayload requestPayload = (RequestPayload) this.payload;
          // Transaction code 1 is sent with IBinder.FLAG_ONEWAY and a null reply, so nothing is
          // read back. The finally block recycles the parcel even when transact throws, and the
          // task gets its null result only after a successful send.
          Parcel data = serviceProxy.obtainData();
          ParcelCodec.writeParcelable(data, requestPayload);
          try {
            serviceProxy.remote.transact(1, data, null, 1);
          } finally {
            data.recycle();
          }
          taskSource.setResult(null);
          return;
        default:
          // Three strategies, tried in order of what the service advertises:
          // "location_updates_with_callback" at version 1 or higher, then "get_current_location"
          // at version 2 or higher, then a one-off listener registration built here.
          TaskSource resultSource = (TaskSource) obj2;
          LocationClientImpl client = (LocationClientImpl) obj;
          CurrentLocationParams params = (CurrentLocationParams) this.payload;
          ServiceFeature[] features = client.getAvailableFeatures();
          ServiceFeature callbackFeature = null;
          // A null feature array counts as no support; the linear search stops at the first entry
          // whose name matches.
          if (features != null) {
            int i = 0;
            while (true) {
              if (i >= features.length) {
                break;
              } else if ("location_updates_with_callback".equals(features[i].name)) {
                callbackFeature = features[i];
                break;
              } else {
                i++;
              }
            }
          }
          // First strategy: transaction 92 carries the params plus a LocationCallbackRequest
          // wrapping a TaskResultCallback, and the service completes resultSource through that
          // callback rather than through the reply.
          if (callbackFeature != null && callbackFeature.getVersion() >= 1) {
            LocationServiceProxy locationService = (LocationServiceProxy) client.getService();
            TaskResultCallback resultCallback = new TaskResultCallback(resultSource);
            LocationCallbackRequest callbackRequest =
                new LocationCallbackRequest(4, null, resultCallback, null, null);
            Parcel request = Parcel.obtain();
            request.writeInterfaceToken(locationService.descriptor);
            ParcelUtil.writeParcelable(request, params);
            ParcelUtil.writeParcelable(request, callbackRequest);
            Parcel reply = locationService.transactAndReadReply(request, 92);
            // The returned binder must be read before the reply parcel is recycled below.
            IBinder cancelBinder = reply.readStrongBinder();
            if (cancelBinder != null) {
              IInterface localInterface =
                  cancelBinder.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken");
              if (localInterface instanceof CancelToken) {
                CancelToken cancelToken = (CancelToken) localInterface;
              }
            }
            reply.recycle();
            return;
          }
          ServiceFeature[] features2 = client.getAvailableFeatures();
          ServiceFeature currentLocationFeature = null;
          if (features2 != null) {
            int i2 = 0;
            while (true) {
              if (i2 >= features2.length) {
                break;
              } else if ("get_current_location".equals(features2[i2].name)) {
                currentLocationFeature = features2[i2];
                break;
              } else {
                i2++;
              }
            }
          }
          // Second strategy: the callback binder is written straight into the parcel after the
          // params and sent as transaction 87.
          if (currentLocationFeature != null && currentLocationFeature.getVersion() >= 2) {
            LocationServiceProxy locationService2 = (LocationServiceProxy) client.getService();
            TaskResultCallback resultCallback2 = new TaskResultCallback(resultSource);
            Parcel request2 = Parcel.obtain();
            request2.writeInterfaceToken(locationService2.descriptor);
            ParcelUtil.writeParcelable(request2, params);
            request2.writeStrongBinder(resultCallback2);
            Parcel reply2 = locationService2.transactAndReadReply(request2, 87);
            IBinder cancelBinder2 = reply2.readStrongBinder();
            if (cancelBinder2 != null) {
              IInterface localInterface2 =
                  cancelBinder2.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken");
              if (localInterface2 instanceof CancelToken) {
                CancelToken cancelToken2 = (CancelToken) localInterface2;
              }
            }
            reply2.recycle();
            return;
          }
          // Fallback: a LocationUpdateHandler holding resultSource is registered under the
          // listener id "GetCurrentLocation", run on the inline executor and wrapped in a kind-29
          // PairHolder.
          LocationUpdateHandler updateHandler = new LocationUpdateHandler(client, resultSource);
          InlineExecutor inlineExecutor = InlineExecutor.INSTANCE;
          ListenerHolderBuilder holderBuilder = new ListenerHolderBuilder(0);
          holderBuilder.executor = inlineExecutor;
          Objects2.checkNotEmpty("GetCurrentLocation");
          holderBuilder.listenerKey = new ListenerId(updateHandler, "GetCurrentLocation");
          Objects.requireNonNull((ListenerId) holderBuilder.listenerKey);
          PairHolder pairHolder = new PairHolder((byte) 29, holderBuilder, resultSource, false);
          TaskSource registrationSource = new TaskSource();
          // The params are validated before anything is sent: priority goes through
          // PriorityValidator and durationMillis must be positive, or checkArgument rejects them.
          int priority = params.priority;
          Objects2.checkArgument("intervalMillis must be greater than or equal to 0", 0L >= 0L);
          PriorityValidator.validate(priority);
          long durationMillis = params.durationMillis;
          Objects2.checkArgument("durationMillis must be greater than 0", durationMillis > 0);
          int granularity = params.granularity;
          // Granularity must be 0, 1 or 2; any other value goes to the error helper and the method
          // returns without registering.
          if (granularity != 0 && granularity != 1 && granularity != 2) {
            Errors.throwIllegalArgument(
                "granularity %d must be a Granularity.GRANULARITY_* constant", new Object[] {granularity});
            return;
          }
          long maxUpdateAgeMillis = params.maxUpdateAgeMillis;
          // -1 is the one negative value allowed; it stands for the implicit max age.
          Objects2.checkArgument(
              "maxUpdateAgeMillis must be greater than or equal to 0, or IMPLICIT_MAX_UPDATE_AGE",
              maxUpdateAgeMillis == -1 || maxUpdateAgeMillis >= 0);
          boolean bypass = params.bypass;
          int throttleBehavior = params.throttleBehavior;
          // Throttle behavior must also be 0, 1 or 2, with the same error-and-return path.
          if (throttleBehavior != 0 && throttleBehavior != 1 && throttleBehavior != 2) {
            Errors.throwIllegalArgument(
                "throttle behavior %d must be a ThrottleBehavior.THROTTLE_* constant",
                new Object[] {throttleBehavior});
            return;
          }
          WorkSource workSource = params.workSource;
          long maxUpdateAge = 0;
          // Maps the implicit marker to 0 and passes other values through: -1 becomes 0, 5000
          // stays 5000.
          if (maxUpdateAgeMillis != -1) {
            maxUpdateAge = maxUpdateAgeMillis;
          }
          // The copy constructor gives the request its own WorkSource instead of sharing the
          // params instance.
          WorkSource workSourceCopy = new WorkSource(workSource);
          // This one request, built from the validated values and the copied WorkSource, is used
          // by both registration paths below.
          LocationRequest locationRequest =
              new LocationRequest(
                  priority,
                  0L,
                  0L,
                  0L,
                  Long.MAX_VALUE,
                  durationMillis,
                  Integer.MAX_VALUE,
                  0.0f,
                  true,
                  maxUpdateAge,
                  granularity,
                  throttleBehavior,
                  bypass,
                  workSourceCopy,
                  null);
          ListenerId listenerId = (ListenerId) holderBuilder.listenerKey;
          Objects.requireNonNull(listenerId);
          // The callback feature is looked up again here to choose which registration transaction
          // to send.
          ServiceFeature[] features3 = client.getAvailableFeatures();
          ServiceFeature callbackFeature2 = null;
          boolean supportsCallback = false;
          if (features3 != null) {
            int i3 = 0;
            while (true) {
              if (i3 >= features3.length) {
                break;
              } else if ("location_updates_with_callback".equals(features3[i3].name)) {
                callbackFeature2 = features3[i3];
                break;
              } else {
                i3++;
              }
            }
          }
          if (callbackFeature2 != null && callbackFeature2.getVersion() >= 1) {
            supportsCallback = true;
          }
          // Holding the listeners lock makes the lookup, the put and the send one step for other
          // code that locks the same map. Without callback support an already-registered id throws
          // IllegalStateException; with it, the new transport replaces the old one, and the old
          // one is passed along in the request.
          synchronized (client.listeners) {
            ListenerTransport existing = (ListenerTransport) client.listeners.get(listenerId);
            if (existing == null || supportsCallback) {
              ListenerTransport transport = new ListenerTransport(pairHolder);
              client.listeners.put(listenerId, transport);
              // The callback path sends transaction 88 one-way with a StatusCallback that
              // completes registrationSource; the older path wraps the request in a
              // LocationUpdateRequest with a RegistrationCallback and sends transaction 59.
              if (supportsCallback) {
                LocationServiceProxy locationService3 = (LocationServiceProxy) client.getService();
                LocationCallbackRequest callbackRequest2 =
                    new LocationCallbackRequest(2, existing, transport, null, listenerId.getIdentifier());
                StatusCallback statusCallback = new StatusCallback(null, registrationSource);
                Parcel request3 = Parcel.obtain();
                request3.writeInterfaceToken(locationService3.descriptor);
                ParcelUtil.writeParcelable(request3, callbackRequest2);
                ParcelUtil.writeParcelable(request3, locationRequest);
                request3.writeStrongBinder(statusCallback);
                locationService3.transactOneway(request3, 88);
              } else {
                LocationServiceProxy locationService4 = (LocationServiceProxy) client.getService();
                LocationRequestWrapper requestWrapper =
                    new LocationRequestWrapper(locationRequest, null, false, false, false, false, Long.MAX_VALUE);
                RegistrationCallback registrationCallback = new RegistrationCallback(registrationSource, transport);
                LocationUpdateRequest updateRequest =
                    new LocationUpdateRequest(
                        1, requestWrapper, null, transport, null, registrationCallback, listenerId.getIdentifier());
                Parcel request4 = Parcel.obtain();
                request4.writeInterfaceToken(locationService4.descriptor);
                ParcelUtil.writeParcelable(request4, updateRequest);
                locationService4.transactOneway(request4, 59);
              }
            } else {
              existing.holder.getClass();
              throw new IllegalStateException();
            }
          }
          // Completion of the registration task goes to a TaskForwarder built around resultSource;
          // resultSource is also held by the update handler and the PairHolder registered above.
          registrationSource.task.addCompletionListener(new TaskForwarder((byte) 1, resultSource));
          return;
      }
    } catch (Throwable thrown) {
      // sneakyThrow never returns; the throw keyword only satisfies the compiler's definite-exit
      // check.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * This and the other StartUpConfig getters read straight from the payload without consulting
   * kind.
   */
  public final Executor getBackgroundExecutor() {
    return ((StartUpConfig) this.payload).backgroundExecutor;
  }

  public final Set getProfileNamesToLoad() {
    return ((StartUpConfig) this.payload).profileNamesToLoad;
  }

  /**
   * Always advertises both features regardless of payload; the array-buffer branch of
   * onPostMessage depends on the second.
   */
  public final String[] getSupportedFeatures() {
    return new String[] {"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
  }

  /**
   * Menu providers prepare the menu only when there is no overflow presenter or its overflow is
   * not showing. The toolbar's P callback, when set, is always told afterwards.
   */
  public final void onMenuUpdated(MenuModel menu) {
    Toolbar toolbar = (Toolbar) this.payload;
    OverflowMenuPresenter presenter = toolbar.a.t;
    if (presenter == null || !presenter.isOverflowShowing()) {
      // Iterating a CopyOnWriteArrayList walks a snapshot, so providers added or removed during
      // prepareMenu do not disturb the loop.
      for (MenuItemProvider provider : (CopyOnWriteArrayList<MenuItemProvider>) toolbar.G.c) {
        ((MenuProviderAdapter) provider).host.prepareMenu(menu);
      }
    }
    MenuCallback menuCallback = toolbar.P;
    if (menuCallback != null) {
      menuCallback.onMenuUpdated(menu);
    }
  }

  public void disableFavicons() {
    ((WebSettingsBoundaryInterface) this.payload).setDownloadFaviconsEnabled(false);
  }

  /**
   * Wraps the raw invocation handlers in typed boundary proxies, wrapping each message port in a
   * kind-25 MessagePortHolder.
   */
  public final void onPostMessage(
      WebView webView,
      InvocationHandler invocationHandler,
      Uri uri,
      boolean z,
      InvocationHandler invocationHandler2) {
    WebMessageData messageData;
    WebMessageBoundaryInterface webMessageBoundaryInterface =
        (WebMessageBoundaryInterface) BoundaryProxies.createProxy(WebMessageBoundaryInterface.class, invocationHandler);
    InvocationHandler[] ports = webMessageBoundaryInterface.getPorts();
    MessagePortHolder[] messagePorts = new MessagePortHolder[ports.length];
    for (int i = 0; i < ports.length; i++) {
      InvocationHandler invocationHandler3 = ports[i];
      MessagePortHolder portHolder = new MessagePortHolder((byte) 25, false);
      portHolder.delegate =
          (WebMessagePortBoundaryInterface) BoundaryProxies.createProxy(WebMessagePortBoundaryInterface.class, invocationHandler3);
      messagePorts[i] = portHolder;
    }
    // With payload support, type 0 is read as a string and type 1 as an array buffer; any other
    // type leaves messageData null and the message is dropped. Without payload support the plain
    // string data is used.
    if (WebFeatureFlags.MESSAGE_PAYLOAD.isSupported()) {
      WebMessagePayloadBoundaryInterface webMessagePayloadBoundaryInterface =
          (WebMessagePayloadBoundaryInterface)
              BoundaryProxies.createProxy(
                  WebMessagePayloadBoundaryInterface.class,
                  webMessageBoundaryInterface.getMessagePayload());
      int type = webMessagePayloadBoundaryInterface.getType();
      if (type == 0) {
        String asString = webMessagePayloadBoundaryInterface.getAsString();
        messageData = new WebMessageData(asString, messagePorts);
      } else if (type != 1) {
        messageData = null;
      } else {
        byte[] asArrayBuffer = webMessagePayloadBoundaryInterface.getAsArrayBuffer();
        messageData = new WebMessageData(asArrayBuffer, messagePorts);
      }
    } else {
      String data = webMessageBoundaryInterface.getData();
      messageData = new WebMessageData(data, messagePorts);
    }
    if (messageData != null) {
      JsReplyProxyBoundaryInterface jsReplyProxyBoundaryInterface =
          (JsReplyProxyBoundaryInterface)
              BoundaryProxies.createProxy(JsReplyProxyBoundaryInterface.class, invocationHandler2);
      ReplyProxy replyProxy =
          (ReplyProxy)
              jsReplyProxyBoundaryInterface.getOrCreatePeer(
                  new PeerFactory((byte) 5, jsReplyProxyBoundaryInterface));
      ((MessageListener) this.payload).onPostMessage(webView, messageData, uri, z, replyProxy);
    }
  }

  public final boolean onMenuItemSelected(MenuModel menu, MenuItem menuItem) {
    // True only when the toolbar has a P callback and that callback handles the item.
    MenuCallback menuCallback = ((Toolbar) this.payload).P;
    return menuCallback != null && menuCallback.onMenuItemSelected(menu, menuItem);
  }

  /**
   * Writes a length-delimited field: the tag with wire type 2, then the message size as a varint,
   * then the body, written by the schema through this holder. Example: field 3 gives the tag byte
   * (3 << 3) | 2 = 26. The size must come from the same schema that writes the body or the length
   * prefix will not match.
   */
  public final void writeMessage(int fieldNumber, Object obj, MessageSchema2 messageSchema) throws IOException {
    FlagSource flagSource = (FlagSource) this.payload;
    MessageDescriptor descriptor = (MessageDescriptor) obj;
    flagSource.writeTag(fieldNumber, 2);
    flagSource.writeUInt32NoTag(descriptor.getSerializedSize(messageSchema));
    messageSchema.writeTo(descriptor, this);
  }

  public final boolean shouldRunUiThreadStartUpTasks() {
    return ((StartUpConfig) this.payload).runUiThreadStartUpTasks;
  }

  public final LoaderFactory createResourceLoader(LoaderRegistry loaderRegistry) {
    // The registry argument is ignored; each call builds a new loader over the Resources payload.
    return new ResourceModelLoader((Resources) this.payload, ResourceOpeners.DEFAULT);
  }

  // TypedHolder.onActivityResult, kind 26.
  public final void onActivityResult(Object obj) {
    switch (this.kind) {
      case 26:
        Context applicationContext =
            ((GmsDocumentScanningDelegateActivity) this.payload).getApplicationContext();
        // The scan result is processed on ScanExecutor. The success listener runs on the
        // main-thread executor, while the failure listener is added without an explicit executor.
        AppContextHolder contextHolder = new AppContextHolder(applicationContext, (byte) 6);
        ActivityResult activityResultData = (ActivityResult) obj;
        int i = activityResultData.getResultCode();
        Intent intent2 = activityResultData.getData();
        TaskSource taskSource = new TaskSource();
        ScanResultTask scanResultTask = new ScanResultTask(contextHolder, i, intent2, taskSource);
        ScanExecutor scanExecutor = ScanExecutor.INSTANCE;
        scanExecutor.execute(scanResultTask);
        GmsDocumentScanningDelegateActivity gmsDocumentScanningDelegateActivity =
            ((GmsDocumentScanningDelegateActivity) this.payload);
        PendingTask task = taskSource.task;
        task.addSuccessListener(
            MainExecutors.MAIN_THREAD,
            new ScanSuccessListener((byte) 4, gmsDocumentScanningDelegateActivity));
        task.addFailureListener(new ScanFailureListener(gmsDocumentScanningDelegateActivity));
        return;
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

// TaggedBridge's unreached roles: tag 8 (PayloadSource constructor), kind 26 (DefaultPayload), the command-host result reset (ObjectCallback) the Cronet upload write step (UploadStep) and the WebView start-up callback (kind 22, built only by WebViewProviderFactoryAdapter2, itself out of the build; the served webkit has no getAsyncStartUpLocations); no constructor reaches them, kept out of the build.
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.chromium.support_lib_boundary.WebViewStartUpResultBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import java.nio.channels.Channels;

public final class TaggedBridgeUnreached {
   public byte tag;
   public Object payload;

   // TaggedBridge(PayloadSource), tag 8.
   public TaggedBridgeUnreached(PayloadSource source) {
      this.tag = 8;
      this.payload = source;
      // getClass() is called only so that a null source fails here with NullPointerException.
      source.getClass();
   }

   // TaggedBridge(byte kind), kind 26.
   public final void kind26() {
      switch (tag) {
         case 26:
            this.payload = new DefaultPayload();
      }
   }

   /**
    * Ignores the callback value and sets the sink held in the CommandHost payload's state to null.
    */
   public final void onCallback(Object object) {
      ((ResultSink)((CommandHost)this.payload).state.sink).set(null);
   }

   /**
    * Opens the connection on first use, then queues the read step; a later call finds the channel
    * set and skips the connect.
    */
   public final void writeToStream() {
      try {
         UploadSink ref = (UploadSink) this.payload;
         OutputStreamSink provider = (OutputStreamSink) ref;
         RequestStatus watcher = provider.request;
         if(provider.channel == null) {
            // Status moves to 10 before connecting and to 12 once connected, so a failure in
            // connect leaves it at 10.
            watcher.status = 10;
            URLConnection url = provider.connection;
            url.setDoOutput(true);
            url.connect();
            watcher.status = 12;
            provider.outputStream = url.getOutputStream();
            provider.channel = Channels.newChannel(provider.outputStream);
         }
         // State is reset to 0 before the next step is queued.
         ref.state.set(0);
         ref.execute(new MultiKindHolder((byte)29, ref), "readFromProvider");
      } catch (Throwable thrown) {
         // Checked I/O failures leave through sneakyThrow, since this override declares no checked
         // exceptions.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Converts the WebView startup result into StartUpResult lists and posts them to the
    * CallbackAdapter payload.
    */
   public final void onSuccess(InvocationHandler invocationHandler) {
      WebViewStartUpResultBoundaryInterface startUpResult = BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebViewStartUpResultBoundaryInterface.class, invocationHandler);
      Objects.requireNonNull(startUpResult);
      List<Throwable> blockingLocations = startUpResult.getBlockingStartUpLocations();
      ArrayList entries = new ArrayList();

      for (Throwable entry : blockingLocations) {
         entries.add(new StartUpLocation(entry));
      }

      ArrayList asyncEntries = null;
      // Async locations are read only when the feature is supported; otherwise that list stays
      // null, not empty.
      if (WebViewFeatureFlags.ASYNC_START_UP_LOCATIONS.isSupported()) {
         List<Throwable> asyncLocations = startUpResult.getAsyncStartUpLocations();
         asyncEntries = new ArrayList();

         for (Throwable entry : asyncLocations) {
            asyncEntries.add(new StartUpLocation(entry));
         }
      }

      StartUpResult result = new StartUpResult(entries, asyncEntries, startUpResult, (byte)7);
      ((CallbackAdapter)this.payload).postResult(result);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

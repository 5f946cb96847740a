// MultiTaskHandler's roles that no live constructor reaches, which copy library internals or call vanished members: the OkHttp DNS local-network guard (LocalNetworkAccess.permissionAwareDns does it now), a Tink-style typed registry lookup, the JavaScript-sandbox/WorkManager future resolvers (kinds 14-16 and default; androidx.javascriptengine is not served, and their ClientConfig caller is never built), an analytics event fan-out, the event-transport store cleanup (EventsDao), the Remote Config fetch steps (kinds 5, 6, default; called only from the out-of-build RemoteConfigFetchHandler), the config-cache completion, the Word reading-pages listener (ScrollProgressListener kind 29 does it now; updateReadingState is gone), the asset file opener and the Firebase platform-info/trace factories (kind 17 from the uncalled ComponentFactory.createContextEntry, kind 3); kept out of the build
package unnamed;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import androidx.viewpager.widget.ViewPager;
import com.google.firebase.FirebaseCommonRegistrar;
import com.shockwave.pdfium.PdfiumCore;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import net.telrario.office.system.beans.pagelist.APageListView;
import net.telrario.office.util.DocumentMemoryGuardException;
import net.telrario.office.wp.control.Word;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.AtomicConversionOutput;
import net.telrario.officereader.converters.UdfConversionController;
import net.telrario.officereader.converters.UdfDocxExporter;
import net.telrario.officereader.files.FolderActivity;
import net.telrario.officereader.files.FolderAdapter;
import net.telrario.officereader.model.AbsItem;
import net.telrario.officereader.model.BookmarkItemItem;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.BookmarkService;
import net.telrario.officereader.tasks.GetLinkFileNOpenTask;
import net.telrario.officereader.ui.AppMessageDialog;
import net.telrario.officereader.ui.activities.BaseActivity;
import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.ConfirmPermissionAction;
import net.telrario.officereader.ui.activities.CsvConversionTask;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.fragments.dialogs.ContentsDialogFragment;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.ui.views.ReadingScrollHandle;
import net.telrario.officereader.utils.LocalNetworkAccess;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Row;

/**
 * Holds one byte selector and two untyped slots. Each public method casts target and argument to
 * the types its own role needs, so calling a method on an instance built for a different role ends
 * in a ClassCastException. Only execute, dispatchFuture, fetchConfig and getPlatformInfo read
 * kind; the others ignore it.
 */
final class MultiTaskHandlerDeadRoles {
    /**
     * Chooses the branch in the methods that switch on it; a value with no case of its own falls
     * to that method's default branch.
     */
    public final byte kind;
    public final Object target;
    public final Object argument;

    /**
     * Parameters arrive as target, argument, kind, which differs from the field order, so callers
     * must pass the selector last.
     */
    MultiTaskHandlerDeadRoles(Object target, Object argument, byte kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Resolves through the delegate and throws PermissionRequiredException for local names or
     * addresses while the supplier reports the permission missing. A ".local" name is refused
     * before any lookup. Any other name is resolved first, and the whole result is refused if even
     * one address is local. No addresses are filtered out.
     */
    public final List resolveChecked(String hostname) throws UnknownHostException {
        BooleanSupplier permissionMissing = (BooleanSupplier) target;
        HostResolver delegate = (HostResolver) argument;
        boolean localDomain;
        // A null hostname skips the name test and goes straight to the delegate with null.
        if (hostname == null) {
            localDomain = false;
        } else {
            // Lowercasing with Locale.ROOT keeps "PRINTER.LOCAL" matching regardless of the device
            // locale. A name ending in "." first goes through AppUtils.trimRange(1, 0, ...), and
            // the ".local" suffix test is made on that result.
            String lower = hostname.toLowerCase(Locale.ROOT);
            localDomain = (lower.endsWith(".") ? AppUtils.trimRange(1, 0, lower) : lower).endsWith(".local");
        }
        // The name rule and the permission query are combined with &&, so the supplier is only
        // asked for names that end in ".local".
        if (localDomain && permissionMissing.getAsBoolean()) {
            throw new LocalNetworkAccess.PermissionRequiredException(hostname);
        }
        // The supplier is asked a second time here, so the address checks apply even to names that
        // passed the name test.
        List list = delegate.resolveChecked(hostname);
        if (permissionMissing.getAsBoolean()) {
            for (InetAddress address : (List<InetAddress>) list) {
                boolean local;
                check: {
                    if (!address.isLoopbackAddress()) {
                        byte[] bytes = address.getAddress();
                        if (bytes.length == 4) {
                            // A 4-byte IPv4 address is judged by
                            // LocalNetworkAccess.isLocalAddress, starting at offset 0.
                            local = LocalNetworkAccess.isLocalAddress(0, bytes);
                        } else {
                            if (bytes.length == 16) {
                                // IPv4-mapped IPv6 address (::ffff:a.b.c.d): check the embedded IPv4 part
                                boolean mapped = bytes[10] == -1 && bytes[11] == -1;
                                int index = 0;
                                while (mapped) {
                                    if (index >= 10) {
                                        local = LocalNetworkAccess.isLocalAddress(12, bytes);
                                        break check;
                                    }
                                    // A non-zero byte in 0 to 9 clears mapped and ends the loop,
                                    // and the address is then treated as ordinary IPv6.
                                    mapped = bytes[index] == 0;
                                    index++;
                                }
                                // Unique local address (fc00::/7)
                                if ((bytes[0] & 0xfe) == 252) {
                                    local = true;
                                    break check;
                                }
                            }
                            // Any remaining address, including one that is neither 4 nor 16 bytes,
                            // is judged by the JDK scope tests: link-local, site-local, and the
                            // multicast link, site and organisation scopes. Any one of them makes
                            // the address local.
                            if (!address.isLinkLocalAddress() && !address.isSiteLocalAddress()
                                    && !address.isMCLinkLocal() && !address.isMCSiteLocal() && !address.isMCOrgLocal()) {
                                local = false;
                            } else {
                                local = true;
                            }
                        }
                    } else {
                        local = false;
                    }
                }
                // A single local address rejects the whole lookup for the hostname; the loop does
                // not continue to the remaining addresses.
                if (local) {
                    throw new LocalNetworkAccess.PermissionRequiredException(hostname);
                }
            }
        }
        return list;
    }

    /**
     * Maps the descriptor's own kind field to a primitive type class, not this object's kind, then
     * asks the registry for the request's key with that class. Kinds 0 to 3 map to String,
     * Integer, Long and Boolean; every other value falls back to ObjectType.
     */
    public final Object lookupByType(TypeRequest request) {
        PrimitiveRegistry registry = (PrimitiveRegistry) target;
        TypeDescriptor descriptor = (TypeDescriptor) argument;
        TypeKey key = request.key;
        Class type;
        switch (descriptor.kind) {
            case 0:
                type = StringType.class;
                break;
            case 1:
                type = IntegerType.class;
                break;
            case 2:
                type = LongType.class;
                break;
            case 3:
                type = BooleanType.class;
                break;
            default:
                type = ObjectType.class;
                break;
        }
        return registry.find(key, type);
    }

    /**
     * Starts an asynchronous operation for the completer and returns a label string. Kinds 14 and
     * 15 both break out of the switch and return the label at the end of the method, while kind 16
     * and the default branch return their own labels.
     */
    public final Object dispatchFuture(FutureCompleter completer) {
        switch (kind) {
            case 14:
                {
                    ClientConfig client = (ClientConfig) target;
                    String code = (String) argument;
                    ConfigCallbackStub callback = new ConfigCallbackStub(client, completer);
                    try {
                        ((RemoteService) (RemoteServiceStub) client.fourth).sendString(code, callback);
                        // The completer is added to client.first only after the send succeeds,
                        // under the client.third lock. A failed send therefore leaves nothing
                        // registered.
                        synchronized (client.third) {
                            ((Set) client.first).add(completer);
                            break;
                        }
                    } catch (DeadObjectException e) {
                        // A dead remote process does not throw to the caller. The completer fails
                        // with the exception produced by client.failWith.
                        completer.completeExceptionally(client.failWith(e).toException());
                        break;
                    } catch (RemoteException | RuntimeException e) {
                        // Any other remote or runtime failure is also passed to failWith, then
                        // rethrown. A checked RemoteException is wrapped in a RuntimeException.
                        client.failWith(e);
                        throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
                    }
                }
            case 15:
                {
                    ClientConfig client = (ClientConfig) target;
                    byte[] data = (byte[]) argument;
                    DescriptorCallbackStub callback = new DescriptorCallbackStub(client, completer);
                    try {
                        Executor executor = ((ServiceHolder) client.pool).holder.executor;
                        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                        ParcelFileDescriptor readSide = pipe[0];
                        ParcelFileDescriptor writeSide = pipe[1];
                        // The AutoCloseOutputStream closes the write side once it is closed, so
                        // the reader sees end of stream.
                        ParcelFileDescriptor.AutoCloseOutputStream stream = new ParcelFileDescriptor.AutoCloseOutputStream(writeSide);
                        try {
                            executor.execute(new DispatchRunnable(data, stream, (byte) 9));
                        } catch (RejectedExecutionException e) {
                            // If the executor refuses the writer, the write end is closed here
                            // because nothing else would close it. Close errors are ignored so
                            // that the rejection itself is what propagates.
                            try {
                                stream.close();
                            } catch (IOException closeError) {}
                            throw e;
                        }
                        // The declared length is data.length, so a 3-byte array yields a 3-byte
                        // descriptor. Try-with-resources closes this process's copy of the read
                        // side once the send returns or throws.
                        try (AssetFileDescriptor descriptor = new AssetFileDescriptor(readSide, 0L, data.length)) {
                            try {
                                ((RemoteService) (RemoteServiceStub) client.fourth).sendDescriptor(descriptor, callback);
                                synchronized (client.third) {
                                    ((Set) client.first).add(completer);
                                }
                            } catch (DeadObjectException e) {
                                completer.completeExceptionally(client.failWith(e).toException());
                            } catch (RemoteException | RuntimeException e) {
                                client.failWith(e);
                                throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
                            }
                        }
                        break;
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            case 16:
                {
                    Context context = (Context) target;
                    Intent intent = (Intent) argument;
                    ServiceConnectionStub connection = new ServiceConnectionStub(context, completer);
                    AtomicBoolean available = ServiceBinder.bindingAvailable;
                    if (available.compareAndSet(true, false)) {
                        try {
                            // A false result still requires unbindService before the flag is
                            // released and the completer is failed, with the intent included in
                            // the message.
                            if (context.bindService(intent, connection, -2147483647)) {
                                Executor executor = CompatPermissions.getMainExecutor(context);
                                UiResultTask task = new UiResultTask(context, connection, (byte) 22);
                                // On success, UiResultTask is registered to run on the main
                                // executor once the completer's future finishes. If the future is
                                // null, no listener is added.
                                FutureOwner future = completer.future;
                                if (future != null) {
                                    future.addListener(task, executor);
                                }
                            } else {
                                context.unbindService(connection);
                                available.set(true);
                                completer.completeExceptionally(new RuntimeException("bindService() returned false " + intent));
                            }
                        } catch (SecurityException e) {
                            context.unbindService(connection);
                            available.set(true);
                            completer.completeExceptionally(e);
                        }
                    } else {
                        // A second bind attempt while the flag is false fails at once and does not
                        // touch the existing binding.
                        completer.completeExceptionally(new IllegalStateException("Binding to already bound service"));
                    }
                    return "JavaScriptSandbox Future";
                }
            default:
                {
                    Executor executor = (Executor) target;
                    ForegroundTask task = (ForegroundTask) argument;
                    AtomicBoolean flag = new AtomicBoolean(false);
                    SetFlagTask setFlag = new SetFlagTask(flag, (byte) 0);
                    DirectExecutor direct = DirectExecutor.INSTANCE;
                    FutureOwner future = completer.future;
                    if (future != null) {
                        // The listener is registered before the runnable is queued, so it is
                        // attached before the runnable can start. With a null future the flag is
                        // never set by this path.
                        future.addListener(setFlag, direct);
                    }
                    executor.execute(new TaggedRunnable(flag, completer, task, (byte) 19));
                    return "setForegroundAsync";
                }
        }
        return "evaluateJavascript Future";
    }

    /**
     * Sends the event to target first and then to argument. If the first forwarder throws, the
     * second never receives the event.
     */
    public final void forwardEvent(EventRecord event) {
        EventForwarder first = (EventForwarder) target;
        EventForwarder second = (EventForwarder) argument;
        first.forwardEvent(event);
        second.forwardEvent(event);
    }

    /**
     * Runs a store operation chosen by kind and always returns null. Kind 25 deletes rows; every
     * other kind records error counts.
     */
    public final Object execute() {
        byte kind = this.kind;
        Object argument = this.argument;
        EventsHolder holder = (EventsHolder) target;
        switch (kind) {
            case 25:
                {
                    ArrayList list = (ArrayList) argument;
                    EventsDao dao = (EventsDao) holder.deleter;
                    // An empty id list skips the statement entirely, so no DELETE with an empty IN
                    // clause is built.
                    if (list.iterator().hasNext()) {
                        // The IN clause comes from EventsDao.buildInClause. For ids [3, 7], the
                        // rows with _id 3 and 7 are removed in one statement on the writable
                        // database.
                        String sql = "DELETE FROM events WHERE _id in ".concat(EventsDao.buildInClause(list));
                        dao.writableDb().compileStatement(sql).execute();
                    }
                    return null;
                }
            default:
                // Each map entry maps a key to an Integer count that is widened to long. An empty
                // map makes no calls.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) argument).entrySet()) {
                    EventsDao dao = (EventsDao) holder.inserter;
                    long count = ((Integer) entry.getValue()).intValue();
                    String key = (String) entry.getKey();
                    dao.recordError(count, PayloadError.INVALID_PAYLOD, key);
                }
                return null;
        }
    }

    /**
     * Steps in a config fetch chain that receive the previous task. Kind 5 starts a fetch, kind 6
     * records the outcome, and every other kind handles a realtime connection. The outer catch
     * passes any throwable, checked ones included, through sneakyThrow.
     */
    public final Object fetchConfig(Result2 previous) {
        try {
            switch (kind) {
                case 5:
                    // The fetch is requested with 0L as its numeric argument and the argument map
                    // as extra data.
                    return ((FetchHandler) target).fetchIfNeeded(previous, 0L, (HashMap) argument);
                case 6:
                    {
                        FetchHandler handler = (FetchHandler) target;
                        Date fetchTime = (Date) argument;
                        // Success stores status -1 together with the fetch time from argument.
                        // Each preferences edit is made while holding metadata.lock.
                        if (previous.isSuccessful()) {
                            FetchMetadata metadata = (FetchMetadata) handler.metadata;
                            synchronized (metadata.lock) {
                                metadata.preferences.edit().putInt("last_fetch_status", -1)
                                        .putLong("last_fetch_time_in_millis", fetchTime.getTime()).apply();
                            }
                        } else {
                            // A failed task with no exception writes nothing, leaving the previous
                            // status in place.
                            Exception e = previous.getException();
                            if (e != null) {
                                boolean throttled = e instanceof ThrottledFetchException;
                                FetchMetadata metadata = (FetchMetadata) handler.metadata;
                                Object lock = metadata.lock;
                                // A throttled fetch stores status 2, and any other failure stores
                                // 1.
                                if (throttled) {
                                    synchronized (lock) {
                                        metadata.preferences.edit().putInt("last_fetch_status", 2).apply();
                                    }
                                } else {
                                    synchronized (lock) {
                                        metadata.preferences.edit().putInt("last_fetch_status", 1).apply();
                                    }
                                }
                            }
                        }
                        // The previous task is returned unchanged, so later steps in the chain see
                        // the same result.
                        return previous;
                    }
                default:
                    {
                        RealtimeConnection client = (RealtimeConnection) target;
                        Result2 connectionTask = (Result2) argument;
                        InputStream inputStream = null;
                        InputStream errorStream = null;
                        Integer responseCode = null;
                        try {
                            try {
                                // A failed connection task becomes an IOException. The inner catch
                                // handles it, and responseCode stays null.
                                if (!connectionTask.isSuccessful()) {
                                    throw new IOException(connectionTask.getException());
                                }
                                client.connection = (HttpURLConnection) connectionTask.getResult();
                                responseCode = client.connection.getResponseCode();
                                inputStream = client.connection.getInputStream();
                                errorStream = client.connection.getErrorStream();
                                // Only a 200 response moves the client to state 8, resets the
                                // backoff and starts a stream handler on the open connection.
                                if (responseCode == 200) {
                                    synchronized (client) {
                                        client.state = 8;
                                    }
                                    client.metadata.updateBackoff(FetchMetadata.BACKOFF_RESET, 0);
                                    (client.streamHandler = client.createStreamHandler(client.connection)).start();
                                }
                            } catch (IOException e) {
                                // When the client was stopped, the IOException is absorbed by
                                // setting state 8. Otherwise it is only logged, and the finishing
                                // logic below decides what happens next.
                                if (client.stopped) {
                                    synchronized (client) {
                                        client.state = 8;
                                    }
                                } else {
                                    Log.d("FirebaseRemoteConfig",
                                            "Exception connecting to real-time RC backend. Retrying the connection...",
                                            e);
                                }
                            }
                        } catch (Throwable e) {
                            client.closeStreams(inputStream, errorStream);
                            synchronized (client) {
                                client.inProgress = false;
                            }
                            if (!client.stopped && (responseCode == null || RealtimeConnection.isRetryableCode(responseCode))) {
                                client.saveFetchTime(new Date(System.currentTimeMillis()));
                                client.finishFetch();
                            } else if (responseCode != null && responseCode.intValue() != 200) {
                                String message = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                                        responseCode);
                                String errorMessage = responseCode.intValue() == 403
                                        ? RealtimeConnection.readErrorBody(client.connection.getErrorStream()) : message;
                                new HttpError(responseCode.intValue(), errorMessage, 0);
                                client.failFetch();
                            } else {
                                client.finishFetch();
                            }
                            throw e;
                        }
                        // The streams are closed and inProgress cleared before the outcome is
                        // chosen. For example, with a failed connection task and a client that is
                        // not stopped, responseCode is null, so the fetch time is saved and
                        // finishFetch runs.
                        client.closeStreams(inputStream, errorStream);
                        synchronized (client) {
                            client.inProgress = false;
                        }
                        if (!client.stopped && (responseCode == null || RealtimeConnection.isRetryableCode(responseCode))) {
                            client.saveFetchTime(new Date(System.currentTimeMillis()));
                            client.finishFetch();
                        } else if (responseCode != null && responseCode.intValue() != 200) {
                            String message = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                                    responseCode);
                            // 403 responses carry the reason in the error body
                            String errorMessage = responseCode.intValue() == 403
                                    ? RealtimeConnection.readErrorBody(client.connection.getErrorStream()) : message;
                            new HttpError(responseCode.intValue(), errorMessage, 0);
                            client.failFetch();
                        } else {
                            client.finishFetch();
                        }
                        // The connection and handler references are cleared only on the normal
                        // path, after the outcome has been handled.
                        client.connection = null;
                        client.streamHandler = null;
                        return TaskUtils.forResult(null);
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Ignores its result parameter. Under the reader's monitor it replaces the reader's cached
     * task with a completed task holding argument's config, then returns a second completed task
     * holding the same config.
     */
    public final Result2 completeWith(Object result) {
        ConfigStorageReader reader = (ConfigStorageReader) target;
        StoredConfig config = (StoredConfig) argument;
        synchronized (reader) {
            reader.cachedTask = TaskUtils.forResult(config);
        }
        return TaskUtils.forResult(config);
    }

    /**
     * Passes the visible pages to the activity for the word document. The pages are recorded
     * before updateReadingState is called, so the update runs after the record.
     */
    public final void onPagesVisible(int[] pages, int count, boolean finished) {
        ViewOfficeActivity activity = (ViewOfficeActivity) target;
        Word word = (Word) argument;
        activity.recordReadPages(word, pages, count, finished);
        activity.updateReadingState();
    }

    /**
     * Checks the opener for cancellation before opening the file. A missing or unreadable file
     * raises FileNotFoundException from FileInputStream.
     */
    public final AssetInputStream open() throws FileNotFoundException {
        ResourceOpener opener = (ResourceOpener) target;
        File file = (File) argument;
        opener.checkCancelled();
        FileInputStream stream = new FileInputStream(file);
        // The stream is handed to the opener's track method before it is wrapped. The same stream
        // object is passed twice to AssetInputStream.
        opener.track(stream);
        return new AssetInputStream(opener, stream, stream, null);
    }

    /**
     * Produces the component value for the name held in target. Kind 3 delegates inside a trace
     * section, and every other kind builds a PlatformInfo from the attribute's platformKind.
     */
    public final Object getPlatformInfo(HolderSource source) {
        byte kind = this.kind;
        Object argument = this.argument;
        String name = (String) target;
        switch (kind) {
            case 3:
                {
                    TracedComponent component = (TracedComponent) argument;
                    try {
                        // The section is named by target, and the finally block ends it even when
                        // the delegate throws.
                        Trace.beginSection(name);
                        return component.delegate.getPlatformInfo(source);
                    } finally {
                        Trace.endSection();
                    }
                }
            default:
                {
                    Logger2 attribute = (Logger2) argument;
                    Context context = (Context) source.get(Context.class);
                    byte platformKind = attribute.platformKind;
                    // Every lookup below starts from the empty string, so a missing
                    // ApplicationInfo, no matching feature or a null installer still yields a
                    // PlatformInfo with "" as its value.
                    String value = "";
                    switch (platformKind) {
                        case 5:
                            {
                                ApplicationInfo applicationInfo = context.getApplicationInfo();
                                if (applicationInfo != null) {
                                    value = String.valueOf(applicationInfo.targetSdkVersion);
                                }
                                break;
                            }
                        case 6:
                            {
                                ApplicationInfo applicationInfo = context.getApplicationInfo();
                                if (applicationInfo != null) {
                                    value = String.valueOf(applicationInfo.minSdkVersion);
                                }
                                break;
                            }
                        case 7:
                            // The feature checks run in a fixed order (television, watch,
                            // automotive, embedded) and the first match wins.
                            if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                                value = "tv";
                                break;
                            }
                            if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                                value = "watch";
                                break;
                            }
                            if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                                value = "auto";
                                break;
                            }
                            if (context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                                value = "embedded";
                            }
                            break;
                        default:
                            {
                                // getInstallerPackageName returns null when no installer is
                                // recorded, and in that case value stays "".
                                String installerPackageName = context.getPackageManager()
                                        .getInstallerPackageName(context.getPackageName());
                                if (installerPackageName != null) {
                                    value = FirebaseCommonRegistrar.a(installerPackageName);
                                }
                                break;
                            }
                    }
                    return new PlatformInfo(name, value);
                }
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The declared RuntimeException return type lets callers write "throw sneakyThrow(e)" so
        // the compiler sees the branch end. The cast to T is unchecked, so the original throwable
        // is thrown unchanged.
        throw (T) thrown;
    }
}

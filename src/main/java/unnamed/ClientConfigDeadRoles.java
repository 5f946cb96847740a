/* ClientConfig's roles that no constructor reaches (only the serialized-key kind 6, ClientConfig.create, is built): a JS sandbox
   isolate client, a Room connection manager, a telephony/context source set, an executor scope, a JSON reader with limits, a
   dependency factory (get), an HTTP request builder, an XML writer; kept out of the build. */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one role per instance in five untyped slots, chosen by the constructor that builds it; the
 * kind byte it sets then steers get() and toString(). The other methods assume the slot layout of
 * one constructor. The isolate methods read second as an IsolateHost and fourth as an
 * IsolateService. The request methods read first as the parsed URL, second as headers, third as
 * the HTTP method and fourth as the body. writeXml reads first as parsed JSON, second and third as
 * path sets, and fourth and fifth as guard arguments. A method called on an instance of another
 * kind hits a cast on a slot of the wrong type or null.
 */
final class ClientConfigDeadRoles implements ValueProvider, IsolateClient, InstanceProvider
{
    /**
     * Fixed by each constructor. get() builds an EventScheduler for 1 and a RequestHandler for 7,
     * and a FractionEvaluator for every other value; toString() renders XML only for 5.
     */
    public final byte kind;
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;

    /**
     * Kind 12: three ContextSource objects over the application context, tagged 0, 1 and 2, go
     * into second, third and fifth, and the raw context goes into first.
     */
    public ClientConfigDeadRoles(Context context, ClientConfig outputChannel) {
        this.kind = 12;
        ContextSource clickHandler = new ContextSource(Objects.requireNonNull(context.getApplicationContext()), outputChannel, (byte) 0);
        ContextSource localMobileNumberHandler = new ContextSource(Objects.requireNonNull(context.getApplicationContext()), outputChannel, (byte) 1);

        LegacyTelephonySource telephonyMonitor;
        // From API 28 on, no legacy telephony source is made and fourth stays null, so readers of
        // fourth must expect null there.
        if (Build.VERSION.SDK_INT >= 28) {
            telephonyMonitor = null;
        } else {
            Context ctx = context.getApplicationContext();
            // getClass() serves as a null check, so a null application context throws
            // NullPointerException here before the source is built.
            ctx.getClass();
            String telephonyKey = TelephonyConstants.KEY;
            telephonyMonitor = new LegacyTelephonySource(ctx, outputChannel);
        }

        ContextSource fracProvider = new ContextSource(Objects.requireNonNull(context.getApplicationContext()), outputChannel, (byte) 2);

        this.first = context;
        this.second = clickHandler;
        this.third = localMobileNumberHandler;
        this.fourth = telephonyMonitor;
        this.fifth = fracProvider;
    }

    /**
     * Kind 13: the given executor is wrapped, and a dispatcher and a scope are derived from that
     * wrapper; a main-looper Handler and a SerialExecutor tagged 3 that refers back to this fill
     * the other slots.
     */
    public ClientConfigDeadRoles(Executor executor)
    {
        this.kind = 13;
        Handler uiHandler = new Handler(Looper.getMainLooper());
        this.fourth = uiHandler;
        this.fifth = new SerialExecutor((byte) 3, this);
        ExecutorWrapper wrappedExecutor = new ExecutorWrapper(executor);
        this.first = wrappedExecutor;
        // The dispatcher is kept in second, and the scope in third is built from this same
        // dispatcher, so both run on the wrapped executor.
        ExecutorDispatcher dispatcher = DispatcherFactory.fromExecutor(wrappedExecutor);
        this.second = dispatcher;
        DispatcherFactory.fromExecutor(new ExecutorWrapper(executor));
        this.third = ScopeFactory.create(dispatcher);
    }

    /**
     * The caller supplies the kind, which must be 1, 7 or any other value expected by get(), since
     * get() casts these five dependencies according to it.
     */
    public ClientConfigDeadRoles(Dependency first, Dependency second, Dependency third, Dependency fourth, Dependency fifth, byte b)
    {
        this.kind = b;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Kind 9: opens through a helper factory built from the settings and the delegate; a null
     * factory is refused.
     */
    public ClientConfigDeadRoles(DatabaseSettings settings, OpenDelegate delegate) {
        this.kind = 9;
        HelperFactory helper = settings.openHelperFactory;
        String hash = settings.name;
        this.first = settings;
        this.second = delegate;
        this.third = settings.callbacks;
        if (helper != null) {
            Context context = settings.context;
            // The open callback wraps this instance with the delegate's schema version, so helper
            // events reach this object.
            TaggedWrapper callback = new TaggedWrapper(this, delegate.version);
            HelperConfiguration configuration = new HelperConfiguration(context, hash, callback, false, false);
            this.fourth = new HelperConnection(new HelperHolder(helper.create(configuration)));
            // fourth must already be assigned before getWritableDatabase() runs, because that
            // method reads it; WAL is switched on only for WRITE_AHEAD_LOGGING and off for any
            // other journal mode.
            boolean enabled = settings.journalMode == JournalMode.WRITE_AHEAD_LOGGING;
            OpenHelper db = getWritableDatabase();
            if (db != null)
                db.setWriteAheadLoggingEnabled(enabled);
            return;
        }

        // If invalidArgument returns instead of throwing, throw null raises NullPointerException,
        // so construction never completes without a factory.
        ErrorReporter2.invalidArgument("SQLiteManager was constructed with both null driver and open helper factory!");
        throw null;
    }

    /**
     * Kind 5: reads JSON from the ClientConfig slots: first is the input stream, second the
     * executor factory, third the runnable, and fourth and fifth hold attribute paths and
     * inline-text paths for writeXml.
     */
    public ClientConfigDeadRoles(ClientConfig localWebSocket)
    {
        this.kind = 5;
        ExecutorFactory executorFactory = (ExecutorFactory) localWebSocket.second;
        this.fourth = executorFactory;
        Runnable exceptionHandler = (Runnable) localWebSocket.third;
        this.fifth = exceptionHandler;
        // Both path sets are copied into new HashSets, so later changes to the ClientConfig's sets
        // do not alter this reader.
        this.second = new HashSet((HashSet) localWebSocket.fourth);
        this.third = new HashSet((HashSet) localWebSocket.fifth);
        InputStream source = (InputStream) localWebSocket.first;
        // One BillingCallback guard serves both the byte-limited stream and the parser, so both
        // count against the same limits.
        BillingCallback buggyLimitedReader = new BillingCallback(executorFactory, exceptionHandler);
        try {
            if (false) {
                throw (IOException) null;
            }
            // A non-null stream is wrapped in the byte limit and turned into a reader before
            // parsing; the parsed value lands in first, which writeXml and toString read.
            this.first =
                    JsonSupport.parse(
                            buggyLimitedReader,
                            source != null
                                    ? ReaderFactory.fromStream(
                                    new ByteLimitInputStream(buggyLimitedReader, source))
                                    : new StringReader(
                                    ((String) (Object) source).startsWith("\ufeff")
                                            ? ((String) (Object) source).substring(1)
                                            : (String) (Object) source));
        } catch (IOException e) {
            // The read failure is logged, and throw null then ends construction with a
            // NullPointerException.
            AppLogger.ioFailure("Cannot read JSON", e);
            throw null;
        }
    }

    /**
     * Kind 3: sandbox isolate client. fourth is the remote service, fifth maps termination
     * callbacks to their executors, and second is the host used for termination state and feature
     * checks.
     */
    public ClientConfigDeadRoles(IsolateHost localIsolateWebView, IsolateService isolateJavaScriptService)
    {
        this.kind = 3;
        this.second = localIsolateWebView;
        this.first = new HashSet();
        this.fourth = isolateJavaScriptService;
        this.third = new Object();
        this.fifth = new HashMap();
    }

    /**
     * Kind 10: first is an insertion-ordered copy of the initial values. third and fourth map keys
     * to StateHolders that setValue fills, and fifth is a StateProvider bound to this.
     */
    public ClientConfigDeadRoles(Map map) {
        this.kind = 10;

        this.first = new LinkedHashMap(map);
        this.second = new LinkedHashMap();
        this.third = new LinkedHashMap();
        this.fourth = new LinkedHashMap();
        this.fifth = new StateProvider((byte) 3, this);
    }

    /**
     * This constructor always ends with UnsupportedPathError(0). By then the ConfigCallback
     * adapter has already been appended to settings.callbacks, so a caller that catches the error
     * keeps that adapter in the shared list.
     */
    public ClientConfigDeadRoles(DatabaseSettings settings, DriverHandle driver) {
        this.kind = 9;
        this.first = settings;
        this.second = new RoomIdentity(-1, "", "");
        ArrayList callbacks = settings.callbacks;
        this.third = callbacks;
        ConfigCallback callback = new ConfigCallback((byte) 11, this);
        ListUtils.append(callbacks, new CallbackAdapter(callback));
        Executor queryExecutor = settings.queryExecutor;
        Executor transactionExecutor = settings.transactionExecutor;
        // getClass() null-checks both executors, so a missing executor throws NullPointerException
        // before the final error.
        queryExecutor.getClass();
        transactionExecutor.getClass();
        throw new UnsupportedPathError(0);
    }

    /**
     * Returns true whatever the kind.
     */
    @Override
    public boolean isEnabled()
    {
        return true;
    }

    /**
     * Kind 8 starts an HTTP request with method "GET" and an empty headers builder tagged 1. Kind
     * 14 leaves every slot null. Any other kind gets five int arrays of length 10.
     */
    public ClientConfigDeadRoles(byte kind) {
        this.kind = kind;
        switch (kind) {
            case 8:
                this.third = "GET";
                this.second = new HeadersBuilder((byte) 1);
                return;
            case 14:
                return;
            default:
                this.first = new int[10];
                this.second = new int[10];
                this.third = new int[10];
                this.fourth = new int[10];
                this.fifth = new int[10];
                return;
        }
    }

    /**
     * Builds a new object on every call from the slots of the five-dependency constructor; the
     * kind alone picks which object and which slot casts apply.
     */
    @Override
    public Object get()
    {
        switch (this.kind) {
            // Kind 1: every slot is a provider queried on this call, so the scheduler gets the
            // executor, backend registry, parameters and two clocks current at that moment.
            case 1: {
                Executor executor = (Executor) ((ValueProvider) this.first).get();
                TransportBackendRegistry transportBackendRegistry = (TransportBackendRegistry) ((ValueProvider) this.second)
                        .get();
                SerializedParameters serializedParameters = (SerializedParameters) ((TypedProvider) this.third)
                        .get();
                TimeSource firstClock = (TimeSource) ((ValueProvider) this.fourth).get();
                TimeSource secondClock = (TimeSource) ((ValueProvider) this.fifth).get();
                return new EventScheduler(executor, transportBackendRegistry, serializedParameters, firstClock, secondClock);
            }
            case 7: {
                Request request = (Request) ((InstanceProvider) this.first).get();
                // second is unwrapped from a MultiWrapper's delegate rather than asked through
                // get(), so it must be built as a MultiWrapper.
                SharedConfig sharedConfig = (SharedConfig) ((MultiWrapper) this.second).delegate;
                ServiceOptions serviceOptions = (ServiceOptions) ((InstanceProvider) this.third).get();
                ResponseCache responseCache = (ResponseCache) ((InstanceProvider) this.fourth).get();
                SessionStore sessionStore = (SessionStore) ((InstanceProvider) this.fifth).get();
                return new RequestHandler(
                        request,
                        sharedConfig,
                        serviceOptions,
                        responseCache,
                        sessionStore);
            }
            // Any kind besides 1 and 7 lands here. first, second and fifth must be MultiWrappers,
            // and third and fourth must be InstanceProviders.
            default: {
                Environment environment = (Environment) ((MultiWrapper) this.first).delegate;
                SharedConfig sharedConfig = (SharedConfig) ((MultiWrapper) this.second).delegate;
                FallbackFraction fallbackFraction = (FallbackFraction) ((InstanceProvider) this.third).get();
                EventSink eventSink = (EventSink) ((InstanceProvider) fourth).get();
                ResourceScope resourceScope = (ResourceScope) ((MultiWrapper) this.fifth).delegate;

                return new FractionEvaluator(environment,
                        sharedConfig,
                        fallbackFraction,
                        eventSink,
                        resourceScope);
            }
        }
    }

    /**
     * Returns null unless fourth holds a HelperConnection, so the call is harmless on any kind;
     * for kind 9 it yields the helper that the factory created.
     */
    public OpenHelper getWritableDatabase() {
        HelperConnection openHelper = this.fourth instanceof HelperConnection ? (HelperConnection) this.fourth : null;
        if (openHelper != null)
            return (OpenHelper) openHelper.holder.helper;
        return null;
    }

    /**
     * Maps a sandbox error code to the exception that completes the future. 0 gives
     * ScriptException; 1 also records a TerminationInfo of type 3 on the host before failing; 2
     * gives ResultException; any other code, such as 7 with "x", gives "Unknown error: code 7: x".
     */
    public void deliver(FutureCompleter completter, int errorCode, String logMessage)
    {
        switch (errorCode)
        {
            case 0:
                completter.completeExceptionally(new ScriptException(logMessage, (byte) 2));
                return;
            case 1:
                TerminationInfo errorResult = new TerminationInfo(3, logMessage);

                IsolateHost crWebView = (IsolateHost) this.second;
                crWebView.setTermination(errorResult);
                completter.completeExceptionally(errorResult.toException());
                return;
            case 2:
                completter.completeExceptionally(new ResultException(logMessage, (byte) 2));
                return;
            default:
                completter.completeExceptionally(new UnknownErrorException("Unknown error: code " + errorCode + ": " + logMessage, (byte) 2));
        }
    }

    /**
     * Pending work is cancelled first, and then each entry of the callback map in fifth is handed
     * to an ItemBinder carrying the same termination info.
     */
    @Override
    public void onTerminated(TerminationInfo errorResult)
    {
        cancelPending(errorResult.toException());
        ((HashMap) this.fifth).forEach(new ItemBinder((byte) 12, errorResult));
    }

    /**
     * Kind 8 only: delegates to the headers builder held in second.
     */
    public void setHeader(String name, String value)
    {
        ((HeadersBuilder) this.second).set(name, value);
    }

    /**
     * When the sandbox advertises the feature that lifts the transaction limit, the script is sent
     * as UTF-8 bytes under task tag 15; otherwise it is sent as a String under tag 14.
     */
    @Override
    public ResultFuture evaluateJavaScript(String script)
    {
        IsolateHost crWebView = (IsolateHost) this.second;

        SandboxState crIsolatePool = crWebView.sandbox;
        // getClass() null-checks the sandbox before its feature set is read.
        crIsolatePool.getClass();
        if (crIsolatePool.features.contains("JS_FEATURE_EVALUATE_WITHOUT_TRANSACTION_LIMIT")) {
            byte[] data = script.getBytes(StandardCharsets.UTF_8);
            return CallbackFutures.getFuture(new MultiTaskHandler(this, data, (byte) 15));
        } else {
            return CallbackFutures.getFuture(new MultiTaskHandler(this, script, (byte) 14));
        }
    }

    /**
     * putIfAbsent returns null only for a callback not yet present. A duplicate keeps its first
     * executor and is reported through invalidState.
     */
    @Override
    public void addTerminationCallback(Executor executor, TerminationCallback terminationCallback)
    {
        if (((HashMap) this.fifth).putIfAbsent(terminationCallback, executor) == null)
            return;

        ErrorReporter2.invalidState("Termination callback already registered");
    }

    /**
     * Stores the value in first, then resolves any StateHolder waiting on the key in third or
     * fourth.
     */
    public void setValue(Object value, String key)
    {
        // getClass() rejects a null key with NullPointerException before anything is stored.
        key.getClass();
        ((LinkedHashMap) this.first).put(key, value);
        StateHolder holder = (StateHolder) ((LinkedHashMap) this.third).get(key);
        // A null value is stored in holders as NullMarkers.NULL, so a holder set to null differs
        // from one not yet set. compareAndSet from null means only the first value a holder
        // receives sticks.
        PrefixKind nullMarker = NullMarkers.NULL;
        if (holder != null) {
            holder.compareAndSet(null, value == null ? nullMarker : value);
        }
        StateHolder otherHolder = (StateHolder) ((LinkedHashMap) this.fourth).get(key);
        if (otherHolder != null) {
            otherHolder.compareAndSet(null, value == null ? nullMarker : value);
        }
    }

    /**
     * Creates the identity table if it is missing, then writes the delegate's identity hash at id
     * 42; INSERT OR REPLACE keeps a single row for that id.
     */
    public void writeIdentity(SqlConnection connection)
    {
        SqlExecutor.execute(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");

        OpenDelegate delegate = (OpenDelegate) this.second;
        SqlExecutor.execute(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + (String) delegate.identityHash + "')");
    }

    public void setUrl(String url)
    {
        if (url == null)
        {
            ErrorReporter2.invalidArgument("url == null");
            return;
        }

        String canonicalUrl = url;
        if (canonicalUrl.regionMatches(true, 0, "ws:", 0, 3))
            canonicalUrl = "http:" + url.substring(3);
        else if (canonicalUrl.regionMatches(true, 0, "wss:", 0, 4))
            canonicalUrl = "https:" + url.substring(4);

        ParsedUrlBuilder urlBuilder = new ParsedUrlBuilder((byte) 0);
        ParsedUrl parsedUrl = null;
        if (urlBuilder.parse(null, canonicalUrl) == 1)
            parsedUrl = urlBuilder.build();

        if (parsedUrl != null)
        {
            this.first = parsedUrl;
            return;
        }

        // On a failed parse, first keeps its previous value and the message carries the rewritten
        // URL.
        ErrorReporter2.invalidArgument("unexpected url: ".concat(canonicalUrl));
    }

    /**
     * Rejects a null or empty method, a body on a method that permits none, and a missing body on
     * a method that needs one. Only input that passes every check replaces the method and the body
     * together.
     */
    public void method(String method, HttpBody body)
    {
        if (method == null || method.length() == 0)
        {
            ErrorReporter2.invalidArgument("method == null || method.length() == 0");
            return;
        }

        if (body != null)
        {
            if (!HttpMethods.permitsRequestBody(method))
            {
                ErrorReporter2.invalidArgument(CodeUtils.concatThree("method ", method, " must not have a request body."));
                return;
            }
        } else if (HttpMethods.requiresRequestBody(method)) {
            ErrorReporter2.invalidArgument(CodeUtils.concatThree("method ", method, " must have a request body."));
            return;
        }

        this.third = method;
        this.fourth = body;
    }

    /**
     * Kind 8 only: removes every header entry with this name from the builder in second.
     */
    public void removeHeader(String path)
    {
        ((HeadersBuilder) this.second).removeAll(path);
    }

    /**
     * Writes content as escaped XML text. Characters outside the XML 1.0 ranges are refused: tab,
     * LF, CR, 0x20–0xD7FF, 0xE000–0xFFFD and 0x10000–0x10FFFF are accepted.
     */
    public static void writeEscaped(GuardedWriter emitter, String content, boolean isAttribute) throws IOException {
        int start = 0;
        // start marks the first character not yet written, and cur walks the string one code point
        // at a time.
        int cur = 0;
        while (cur < content.length()) {
            int ch = content.codePointAt(cur);
            if (ch != 9 && ch != 10 && ch != 13 && (ch < 32 || ch > 55295) && ((ch < 57344 || ch > 65533) && (ch < 65536 || ch > 1114111))) {
                ErrorReporter2.invalidArgument("Character is not valid XML 1.0");
                return;
            }
            String replacement = null;
            // &, < and > are always escaped and CR always becomes &#13;. The double quote, LF and
            // tab are escaped only inside attribute values, where a parser would otherwise
            // normalize them away.
            if (ch == 38) {
                replacement = "&amp;";
            } else if (ch == 60) {
                replacement = "&lt;";
            } else if (ch == 62) {
                replacement = "&gt;";
            } else if (ch == 34 && isAttribute) {
                replacement = "&quot;";
            } else if (ch == 13) {
                replacement = "&#13;";
            } else if (isAttribute) {
                if (ch == 10) {
                    replacement = "&#10;";
                } else if (ch == 9) {
                    replacement = "&#9;";
                }
            }
            if (replacement != null) {
                emitter.write(content, start, cur - start);
                emitter.write(replacement);
                // The pending run before the character is flushed, and start then skips the
                // replaced character; Character.charCount makes this step 2 for a surrogate pair.
                start = Character.charCount(ch) + cur;
            }
            cur += Character.charCount(ch);
            // Flush long unescaped runs in chunks
            if (cur - start >= 4096) {
                emitter.write(content, start, cur - start);
                start = cur;
            }
        }
        // The remaining tail is always written, even when it is empty.
        emitter.write(content, start, content.length() - start);
    }

    /**
     * Renders the parsed JSON in first as XML without recursion. Each stack frame is opened once
     * and then revisited after every finished child, to find its next child.
     */
    public void writeXml(Writer out, int indent) throws IOException {
        if (indent < 0 || indent > 16) {
            ErrorReporter2.invalidArgument("Indent must be 0..16");
            return;
        }
        // indentStr is the first indent characters of a 16-space string; indent 4 gives four
        // spaces, repeated once per stack level.
        String indentStr = indent == 16 ? "                " : indent > 0 ? "                ".substring(0, indent) : "";
        // Every step calls guard.tick(), and every opened element calls checkDepth, so the limits
        // from fourth and fifth also bound the output.
        BillingCallback guard = new BillingCallback((ExecutorFactory) this.fourth, (Runnable) this.fifth);
        GuardedWriter emitter = new GuardedWriter(guard, out);
        emitter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        if (indent > 0) {
            emitter.write(10);
        }
        XmlFrame root;
        // A JSONObject with exactly one key becomes the root element named by that key, at path
        // "/key". Anything else is wrapped in <root>, at path "/root" for an array and ""
        // otherwise.
        if ((this.first instanceof JSONObject) && ((JSONObject) this.first).length() == 0x1) {
            Iterator<String> it = ((JSONObject) this.first).keys();
            String key = it.next();
            root = new XmlFrame(this, key, CodeUtils.concatTwo("/", key), ((JSONObject) this.first).opt(key), key);
        } else {
            Object obj = this.first;
            root = new XmlFrame(this, "root", obj instanceof JSONArray ? "/root" : "", obj, "root");
        }
        ArrayDeque stack = new ArrayDeque();
        // Holds the containers that are open on the current path; it is cleared on close, so an
        // object reached twice through sibling branches is allowed but one nested inside itself is
        // refused.
        IdentityHashMap visited = new IdentityHashMap();
        stack.push(root);
        while (!stack.isEmpty()) {
            guard.tick();
            XmlFrame frame = (XmlFrame) stack.peek();
            boolean started = frame.opened;
            String path = frame.path;
            ClientConfig context = frame.owner;
            String name = frame.name;
            Object value = frame.value;
            // First visit: the start tag is written together with its attributes and any text
            // content.
            if (!started) {
                guard.checkDepth(stack.size());
                checkXmlName(name);
                if (isJsonContainer(value) && visited.put(value, Boolean.TRUE) != null) {
                    ErrorReporter2.invalidArgument("Cyclic JSON object");
                    return;
                }
                emitter.write(60);
                emitter.write(name);
                if (value instanceof JSONObject) {
                    JSONObject obj2 = (JSONObject) value;
                    Iterator<String> it2 = obj2.keys();
                    while (it2.hasNext()) {
                        guard.tick();
                        String sub = it2.next();
                        String subPath = CodeUtils.concatThree(path, "/", sub);
                        Object subValue = obj2.opt(sub);
                        // A scalar child whose path is in second becomes an attribute. A scalar in
                        // third makes the element carry text, which also stops the indentation of
                        // its children.
                        if (!isJsonContainer(subValue) && ((HashSet) this.second).contains(subPath)) {
                            guard.checkDepth(stack.size() + 0x1);
                            checkXmlName(sub);
                            emitter.write(32);
                            emitter.write(sub);
                            emitter.write("=\"");
                            String textValue = (subValue instanceof String) ? (String) subValue : JsonSupport.stringify(subValue);
                            writeEscaped(emitter, textValue, true);
                            emitter.write(34);
                        } else if (!isJsonContainer(subValue) && ((HashSet) this.third).contains(subPath)) {
                            frame.inlineText = true;
                        }
                    }
                }
                emitter.write(62);
                frame.opened = true;
                // A scalar value becomes escaped element text. A container marked inlineText
                // writes each scalar child whose path is in third but not in second, which is the
                // text that the child loop skips.
                if (!isJsonContainer(value)) {
                    String textValue = (value instanceof String) ? (String) value : JsonSupport.stringify(value);
                    writeEscaped(emitter, textValue, false);
                } else if (frame.inlineText) {
                    JSONObject obj22 = (JSONObject) value;
                    Iterator<String> it3 = obj22.keys();
                    while (it3.hasNext()) {
                        String sub = it3.next();
                        String subPath = CodeUtils.concatThree(path, "/", sub);
                        Object subValue = obj22.opt(sub);
                        if (!isJsonContainer(subValue) && !((HashSet) this.second).contains(subPath) && ((HashSet) this.third).contains(subPath)) {
                            guard.checkDepth(stack.size() + 0x1);
                            String textValue2 = (subValue instanceof String) ? (String) subValue : JsonSupport.stringify(subValue);
                            writeEscaped(emitter, textValue2, false);
                        }
                    }
                }
            }
            // The frame's key iterator is kept between visits, so each visit resumes after the
            // last child emitted. Attribute and inline-text scalars are skipped there, since they
            // were written when the tag opened.
            String nextName = frame.itemName;
            Iterator<String> jsonIt = frame.keys;
            XmlFrame child = null;
            if (jsonIt != null) {
                while (true) {
                    if (!jsonIt.hasNext()) {
                        break;
                    }
                    String key2 = jsonIt.next();
                    String childPath = CodeUtils.concatThree(path, "/", key2);
                    Object childValue = ((JSONObject) value).opt(key2);
                    if (!isJsonContainer(childValue)) {
                        if (((HashSet) context.second).contains(childPath)) {
                            continue;
                        }
                        if (!((HashSet) context.third).contains(childPath)) {
                            child = new XmlFrame(context, key2, childPath, childValue, key2);
                            break;
                        }
                    } else {
                        child = new XmlFrame(context, key2, childPath, childValue, key2);
                        break;
                    }
                }
            } else if (value instanceof JSONArray && frame.index < ((JSONArray) value).length()) {
                // Array items keep the array's path and advance the frame index. An item is named
                // "item" unless the array's name ends in "s", is longer than 1 and is not "root";
                // in that case AppUtils.dropLast derives the name.
                child = new XmlFrame(context, ("root".equals(nextName) || !nextName.endsWith("s") || nextName.length() <= 1) ? "item" : AppUtils.dropLast(1, 0, nextName), path, ((JSONArray) value).opt(frame.index++), frame.itemName);
            }
            if (child != null) {
                // Before a child, a newline and indent are written for the current depth, but not
                // for text-carrying elements, so their text and child tags are not separated by
                // whitespace.
                if (indent > 0 && !frame.inlineText) {
                    emitter.write(10);
                    int sz = stack.size();
                    for (int i = 0; i < sz; i++) {
                        emitter.write(indentStr);
                    }
                }

                frame.hasChildren = true;
                stack.push(child);
            } else {
                // The frame is closed. A newline and indent go before the end tag only when
                // children were written, so leaf elements stay on one line.
                stack.pop();
                if (frame.hasChildren && !frame.inlineText && indent > 0) {
                    emitter.write(10);
                    int sz = stack.size();
                    for (int i = 0; i < sz; i++) {
                        emitter.write(indentStr);
                    }
                }
                emitter.write("</");
                emitter.write(name);
                emitter.write(62);
                if (isJsonContainer(value)) {
                    visited.remove(value);
                }
            }
        }
    }

    /**
     * Lets the sandbox process the exception and then reads the termination it recorded;
     * requireNonNull throws if no termination was set.
     */
    public TerminationInfo failWith(Exception ex)
    {
        IsolateHost host = (IsolateHost) this.second;
        host.sandbox.handleException(ex);
        TerminationInfo errorResult = host.getTermination();
        Objects.requireNonNull(errorResult);
        return errorResult;
    }

    /**
     * Any DeadObjectException, RemoteException or RuntimeException from the remote close goes to
     * failWith, and only the non-dead cases are logged. Pending work is then cancelled with
     * "isolate closed", unless failWith itself throws.
     */
    @Override
    public void close()
    {
        try
        {
            ((IsolateServiceProxy) (IsolateService) this.fourth).close();
        }
        catch (DeadObjectException localDeadObjectException) {
            failWith(localDeadObjectException);
        }
        catch (RemoteException | RuntimeException localRemoteException)
        {
            Log.e("IsolateUsableState", "Exception was thrown during close()", localRemoteException);
            failWith(localRemoteException);
        }
        cancelPending(new IsolateTerminatedException("isolate closed", (byte) 2));
    }

    /**
     * Requires a URL stored by setUrl. Without one, invalidState is reported and null is returned
     * if that report does not throw.
     */
    public HttpRequest build()
    {
        ParsedUrl url = (ParsedUrl) this.first;
        if (url != null)
            return new HttpRequest(this);

        ErrorReporter2.invalidState("url == null");
        return null;
    }

    /**
     * A dead remote service is handled through failWith and the call returns quietly. Other
     * failures also go through failWith and are then rethrown, with checked RemoteExceptions
     * wrapped in RuntimeException.
     */
    @Override
    public void setConsoleCallback(Executor executor, ConsoleListener onConsoleMessageListener)
    {
        try
        {
            if (false) {
                throw (DeadObjectException) null;
            }
            IsolateService isolateJavaScriptService = (IsolateService) this.fourth;

            ConsoleBinder binder = new ConsoleBinder(executor, onConsoleMessageListener);
            ((IsolateServiceProxy) isolateJavaScriptService).setConsoleCallback(binder);
        }
        catch (DeadObjectException localDeadObjectException) {
            failWith(localDeadObjectException);
            return;
        }
        catch (RemoteException | RuntimeException localRemoteException)
        {
            failWith(localRemoteException);
            if ((localRemoteException instanceof RuntimeException)) {
                throw ((RuntimeException)localRemoteException);
            }
            throw new RuntimeException(localRemoteException);
        }
    }

    /**
     * For kind 5, returns the parsed JSON as compact XML with indent 0 and no newlines; an output
     * failure is logged and gives null. Every other kind uses Object.toString().
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 5:
                StringWriter writer = new StringWriter();

                try {
                    writeXml(writer, 0);
                } catch (IOException e) {
                    AppLogger.ioFailure("XML output failed", e);
                    return null;
                }

                return writer.toString();
        }
        return super.toString();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

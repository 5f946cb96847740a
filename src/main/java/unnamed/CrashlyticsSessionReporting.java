/*
 * Turns a throwable or a system exit record into a crash-report event, adds logs, custom keys,
 * internal keys and rollout assignments to it, and stores it. It also loads report files, fills in
 * missing installation identity and sends them through a transport queue, and reads cached
 * settings. Collaborators are kept in untyped fields and cast back where they are used. stateStore
 * holds the current settings, and getCachedSettings reads it. writeEvent builds the event, passes
 * it through attachLogsAndKeys and then attachExperiments, and then either hands it to the disk
 * worker or persists it on the calling thread.
 */
package unnamed;

import android.app.ApplicationExitInfo;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import com.google.firebase.remoteconfig.internal.ConfigFetchHttpClient;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.officereader.services.officeedit.WordEditorCodec;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// CrashReportController's crash-report methods (Firebase Crashlytics session reporting copy); no constructor reaches them, kept out of the build
final class CrashlyticsSessionReporting
{
    public final Object stateStore;
    public final Object styles;
    public Object fontMajor;
    public Object fontMinor;
    public Object reportSender;
    public final Object handler;
    public Object settingsCache;
    public Object executor;

    /**
     * Each argument is stored as Object, and each method casts the field back to the type it needs
     * at the point of use.
     */
    public CrashlyticsSessionReporting(final Context handler, final SettingsRequest reportSender, final TimeProvider timeProvider, final TaggedHolder executor, final AutoHideHandle settingsCache, final SettingsCall fontMajor, final CollectionArbiter fontMinor) {
        // Starts empty and is filled at the end of the constructor with default settings from the
        // time provider, so getCachedSettings returns those defaults until the reference is
        // replaced.
        this.stateStore = new AtomicReference();
        // Begins holding a new, not yet completed TaskCompletion.
        this.styles = new AtomicReference(new TaskCompletion());
        this.handler = handler;
        this.reportSender = reportSender;
        this.executor = executor;
        this.settingsCache = settingsCache;
        this.fontMajor = fontMajor;
        this.fontMinor = fontMinor;
        ((AtomicReference)this.stateStore).set(DefaultSettings.create(timeProvider));
    }
    
    /**
     * Returns a copy of the event that carries the stored log text when there is one, plus two
     * sorted key lists: custom keys merged with the event's own keys, and internal keys.
     */
    public static EventData attachLogsAndKeys(final EventData eventData, final BufferCleaner bufferCleaner, final UserMetadata userMetadata, final Map map) {
        final EventBuilder a = eventData.toBuilder();
        final String h = ((DocumentSink)bufferCleaner.logStore).readLog();
        // A null log only produces a verbose log line, and the event goes out without a log
        // section.
        if (h != null) {
            a.log = new LogData(h);
        }
        else if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
            Log.v("FirebaseCrashlytics", "No log data to include with this event.", (Throwable)null);
        }
        Map unmodifiableMap;
        // With no event-specific keys, the global custom keys are used as a snapshot taken while
        // holding the metadata object's lock, so concurrent writers cannot change it during the
        // copy.
        if (map.isEmpty()) {
            final ContextMetadata contextMetadata = (ContextMetadata)((AtomicMarkableReference)((RuleFormatSpec)userMetadata.customKeys).reference).getReference();
            synchronized (contextMetadata) {
                unmodifiableMap = Collections.unmodifiableMap(new HashMap(contextMetadata.keys));
            }
        }
        else {
            final ContextMetadata contextMetadata2 = (ContextMetadata)((AtomicMarkableReference)((RuleFormatSpec)userMetadata.customKeys).reference).getReference();
            final Map o;
            synchronized (contextMetadata2) {
                o = Collections.unmodifiableMap(new HashMap(contextMetadata2.keys));
            }
            final HashMap hashMap = new HashMap(o);
            final Iterator iterator = map.entrySet().iterator();
            // Counts event keys that were rejected because the merged map was already full.
            int n = 0;
            while (iterator.hasNext()) {
                final Map.Entry entry = (Map.Entry)iterator.next();
                final String truncateValue = ContextMetadata.truncateValue(1024, (String)entry.getKey());
                // Keys and values are cut to 1024 chars. A key is accepted while the map holds
                // fewer than 64 entries, or when it replaces an existing key, which does not grow
                // the map. Example: with 64 global keys, a new key "x" is dropped and n becomes 1,
                // while an existing key "a" gets its new value.
                if (hashMap.size() < 64 || hashMap.containsKey(truncateValue)) {
                    hashMap.put(truncateValue, ContextMetadata.truncateValue(1024, (String)entry.getValue()));
                }
                else {
                    ++n;
                }
            }
            if (n > 0) {
                Log.w("FirebaseCrashlytics", "Ignored " + n + " keys when adding event specific keys. Maximum allowable: 1024", (Throwable)null);
            }
            unmodifiableMap = Collections.unmodifiableMap(hashMap);
        }
        final List sortedEntries = sortedEntries(unmodifiableMap);
        final ContextMetadata contextMetadata3 = (ContextMetadata)((AtomicMarkableReference)((RuleFormatSpec)userMetadata.internalKeys).reference).getReference();
        final Map o;
        synchronized (contextMetadata3) {
            o = Collections.unmodifiableMap(new HashMap(contextMetadata3.keys));
        }
        final List sortedEntries2 = sortedEntries(o);
        // The app section is rebuilt only when one of the two lists has entries; otherwise the
        // event keeps its original app section.
        if (!sortedEntries.isEmpty() || !sortedEntries2.isEmpty()) {
            final ExecutionConfigBuilder a2 = eventData.app.toBuilder();
            a2.tags = sortedEntries;
            a2.labels = sortedEntries2;
            a.app = a2.build();
        }
        return a.build();
    }
    
    /**
     * Converts each rollout assignment into a variant entry. A single null variant id, rollout id,
     * parameter key or parameter value is reported and makes the whole result null, not just that
     * entry.
     */
    public static CrashEvent attachExperiments(final EventData eventData, final UserMetadata userMetadata) {
        final List b = ((RolloutAssignments)userMetadata.rolloutsState).getAssignments();
        final ArrayList list = new ArrayList();
        int n = 0;
        while (n < b.size()) {
            final RolloutAssignment rolloutAssignment = (RolloutAssignment)b.get(n);
            final RolloutVariantBuilder rolloutVariantBuilder = new RolloutVariantBuilder();
            final RolloutAssignmentImpl rolloutAssignmentImpl = (RolloutAssignmentImpl)rolloutAssignment;
            final String e = rolloutAssignmentImpl.variantId;
            if (e == null) {
                NullChecks.reportNull("Null variantId");
                return null;
            }
            final String b2 = rolloutAssignmentImpl.rolloutId;
            if (b2 == null) {
                NullChecks.reportNull("Null rolloutId");
                return null;
            }
            rolloutVariantBuilder.variant = new RolloutVariant(b2, e);
            final String c = rolloutAssignmentImpl.parameterKey;
            if (c == null) {
                NullChecks.reportNull("Null parameterKey");
                return null;
            }
            rolloutVariantBuilder.parameterKey = c;
            final String d = rolloutAssignmentImpl.parameterValue;
            if (d == null) {
                NullChecks.reportNull("Null parameterValue");
                return null;
            }
            rolloutVariantBuilder.parameterValue = d;
            rolloutVariantBuilder.templateVersion = rolloutAssignmentImpl.templateVersion;
            // Sets bit 1 of the builder's set-flags together with the template version before the
            // entry is built.
            rolloutVariantBuilder.setFlags |= 1;
            list.add(rolloutVariantBuilder.build());
            ++n;
        }
        // With no assignments, the same event object is returned and no builder is made.
        if (list.isEmpty()) {
            return eventData;
        }
        final EventBuilder a = eventData.toBuilder();
        a.rollouts = new RolloutsData(list);
        return a.build();
    }
    
    /**
     * Builds an exit-info record from a system ApplicationExitInfo. If reading the trace fails,
     * the error is logged and the record is still built with a null trace.
     */
    public static ExitInfo convertExitInfo(final ApplicationExitInfo applicationExitInfo) {
        String inputStream = null;
        try {
            final InputStream traceInputStream = applicationExitInfo.getTraceInputStream();
            if (traceInputStream != null) {
                inputStream = CrashReportController.readStream(traceInputStream);
            }
        }
        catch (IOException ex) {
            Log.w("FirebaseCrashlytics", "Could not get input trace in application exit info: " + applicationExitInfo.toString() + " Error: " + ex, (Throwable)null);
        }
        final ExitInfoBuilder a = new ExitInfoBuilder();
        a.importance = applicationExitInfo.getImportance();
        // Each field sets its own bit: importance 0x4, reason 0x2, timestamp 0x20, pid 0x1, pss
        // 0x8 and rss 0x10. A record with a process name therefore reaches 0x3F.
        a.setFlags |= 0x4;
        final String processName = applicationExitInfo.getProcessName();
        if (processName != null) {
            a.processName = processName;
            a.reason = applicationExitInfo.getReason();
            a.setFlags |= 0x2;
            a.timestamp = applicationExitInfo.getTimestamp();
            a.setFlags |= 0x20;
            a.pid = applicationExitInfo.getPid();
            a.setFlags |= 0x1;
            a.pss = applicationExitInfo.getPss();
            a.setFlags |= 0x8;
            a.rss = applicationExitInfo.getRss();
            a.setFlags |= 0x10;
            a.traceFile = inputStream;
            return a.build();
        }
        // A null process name is reported through NullChecks, and null is returned instead of a
        // record.
        final ExitInfo exitInfo = null;
        NullChecks.reportNull("Null processName");
        return exitInfo;
    }
    
    /**
     * Wires a controller: a report context for building events, event persistence for files, and a
     * transport for sending. The transport is named FIREBASE_CRASHLYTICS_REPORT and encodes JSON.
     */
    public static CrashReportController create(final Context context, final SessionIdProvider sessionIdProvider, final PendingSource pendingSource, final CrashReportController controller, final BufferCleaner bufferCleaner, final UserMetadata userMetadata, final PercInstantiator percInstantiator, final CrashReportController controller2, final PercInstantiator percInstantiator2, final ReportLimits reportLimits, final ReportSettings reportSettings, final RecoveredWorkbook recoveredWorkbook) {
        final ReportContext reportContext = new ReportContext(context, sessionIdProvider, controller, percInstantiator, controller2);
        final EventPersistence eventPersistence = new EventPersistence(pendingSource, controller2, reportLimits);
        final ReportSerializer serializer = ReportTransport.serializer;
        // TransportRuntime has to be initialised with the context before getInstance is called on
        // the next line.
        TransportRuntime.initialize(context);
        final ReportChannel a = TransportRuntime.getInstance().newFactory(new TransportOptions(ReportTransport.endpoint, TransportKeys.apiKey)).getTransport("FIREBASE_CRASHLYTICS_REPORT", new JsonEncoder("json"), ReportTransport.transform);
        // The queue gets the settings that controller2 has cached at this moment, not later
        // updates.
        final ReportQueue reportQueue = new ReportQueue(a, controller2.getCachedSettings(), percInstantiator2);
        final ReportTransport reportTransport = new ReportTransport(reportQueue);
        return new CrashReportController(reportContext, eventPersistence, reportTransport, bufferCleaner, userMetadata, sessionIdProvider, reportSettings, recoveredWorkbook);
    }
    
    /**
     * Turns a map into an unmodifiable list of KeyValue entries sorted by KeyComparator kind 20. A
     * null key or value is reported and makes the whole result null.
     */
    public static List sortedEntries(final Map map) {
        final ArrayList list = new ArrayList();
        // Reserving capacity for one entry per map entry avoids regrowing the list during the
        // loop.
        list.ensureCapacity(map.size());
        final Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry entry = (Map.Entry)iterator.next();
            final String s = (String)entry.getKey();
            if (s == null) {
                NullChecks.reportNull("Null key");
                return null;
            }
            final String s2 = (String)entry.getValue();
            if (s2 == null) {
                NullChecks.reportNull("Null value");
                return null;
            }
            list.add(new KeyValue(s, s2));
        }
        Collections.sort(list, new KeyComparator((byte)20));
        return Collections.unmodifiableList(list);
    }
    
    /**
     * s is the event type, and "crash" marks the event as a crash when it is stored. b both adds
     * the stacks of all other threads and selects direct persistence over the disk worker.
     */
    public final void writeEvent(final Throwable t, final Thread thread, final String s, final EventRecord eventRecord, final boolean b) {
        final boolean equals = s.equals("crash");
        final ReportContext reportContext = (ReportContext)this.handler;
        final long b2 = eventRecord.timestamp;
        final Context a = reportContext.context;
        final int orientation = a.getResources().getConfiguration().orientation;
        final PercInstantiator d = reportContext.stackTrimmer;
        final Stack<Throwable> stack = new Stack<Throwable>();
        // The cause chain is pushed outermost first and popped root first, so each record wraps
        // the record of its cause. Example: t caused by c1, which is caused by c2, gives
        // record(c2, null), then record(c1, rec c2), then record(t, rec c1).
        for (Throwable t2 = t; t2 != null; t2 = t2.getCause()) {
            stack.push(t2);
        }
        ThrowableRecord throwableRecord = null;
        while (!stack.isEmpty()) {
            final Throwable t3 = stack.pop();
            throwableRecord = new ThrowableRecord(t3.getLocalizedMessage(), t3.getClass().getName(), d.trimStackTrace(t3.getStackTrace()), throwableRecord);
        }
        final EventBuilder eventBuilder = new EventBuilder();
        eventBuilder.type = s;
        eventBuilder.timestamp = b2;
        eventBuilder.setFlags |= (byte)1;
        final ProcessState d2 = DeviceInfoProvider.INSTANCE.currentProcess(a);
        final int i = ((ProcessData)d2).importance;
        // Importance 0 or below gives null, 100 gives false and any other positive value gives
        // true. Example: 100 → false, 200 → true, 0 → null.
        final Boolean value = (i > 0) ? Boolean.valueOf(i != 100) : null;
        final ArrayList k = DeviceInfoProvider.appProcesses(a);
        final ArrayList<ThreadRecord> list = new ArrayList<ThreadRecord>();
        // After the loop, throwableRecord describes t itself, so the crashing thread's frames come
        // from t's trimmed stack trace.
        final StackTraceElement[] frames = (StackTraceElement[])throwableRecord.stackTrace;
        final String name = thread.getName();
        if (name == null) {
            NullChecks.reportNull("Null name");
            return;
        }
        final List e = ReportContext.buildFrames(frames, 4);
        if (e == null) {
            NullChecks.reportNull("Null frames");
            return;
        }
        // The crashing thread is added first with 4 as its buildFrames and record argument, and
        // the other threads use 0.
        list.add(new ThreadRecord(e, 4, name));
        if (b) {
            for (final Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                final Thread thread2 = entry.getKey();
                // The crashing thread is skipped here because it was already added with its
                // exception frames.
                if (!thread2.equals(thread)) {
                    final StackTraceElement[] g = d.trimStackTrace(entry.getValue());
                    final String name2 = thread2.getName();
                    if (name2 == null) {
                        NullChecks.reportNull("Null name");
                        return;
                    }
                    final List e2 = ReportContext.buildFrames(g, 0);
                    if (e2 == null) {
                        NullChecks.reportNull("Null frames");
                        return;
                    }
                    list.add(new ThreadRecord(e2, 0, name2));
                }
            }
        }
        final List unmodifiableList = Collections.unmodifiableList(list);
        final ExceptionRecord d3 = ReportContext.buildException(throwableRecord, 0);
        final ExitInfoRecord f = ReportContext.buildSignal();
        final List b3 = reportContext.buildBinaries();
        if (b3 == null) {
            NullChecks.reportNull("Null binaries");
            return;
        }
        final ExceptionData exceptionData = new ExceptionData(unmodifiableList, d3, null, null, f, b3);
        eventBuilder.app = new SessionData(exceptionData, null, null, value, d2, k, orientation);
        eventBuilder.device = reportContext.buildDevice(orientation);
        final EventData a2 = eventBuilder.build();
        final Map c = eventRecord.customKeys;
        final BufferCleaner bufferCleaner = (BufferCleaner)this.settingsCache;
        final UserMetadata userMetadata = (UserMetadata)this.fontMajor;
        // Logs and keys are attached first, then rollout assignments. A null result from
        // attachExperiments is passed on as it is.
        final CrashEvent attachExperiments = attachExperiments(attachLogsAndKeys(a2, bufferCleaner, userMetadata, c), userMetadata);
        // Without the full thread dump, the write is queued on the disk worker. With it, the event
        // is persisted directly on the calling thread.
        if (!b) {
            ((WorkerQueue)((ReportSettings)this.stateStore).diskWorker).submit(new EventWriteTask(this, attachExperiments, eventRecord, equals));
        }
        else {
            ((EventPersistence)this.reportSender).persistEvent(attachExperiments, eventRecord.sessionId, equals);
        }
    }
    
    /**
     * Loads every stored report file. Files that cannot be read or parsed are logged and deleted.
     * Then the reports of session obj, or of every session when obj is null, are sent, and the
     * returned task completes once all sends have been handled.
     */
    public final TaskResultImpl sendReports(final String obj, final Executor executor) {
        final ArrayList content = ((EventPersistence)this.reportSender).loadReportFiles();
        final ArrayList<ReportFile> list = new ArrayList<ReportFile>();
        for (final Object item : content) {
            final File obj2 = (File)item;
            try {
                list.add(new ReportFile(ReportSerializer.parseReport(EventPersistence.readFile(obj2)), obj2.getName(), obj2));
            }
            catch (IOException ex) {
                Log.w("FirebaseCrashlytics", "Could not load report file " + obj2 + "; deleting", (Throwable)ex);
                obj2.delete();
            }
        }
        final ArrayList list2 = new ArrayList();
        for (ReportFile a : list) {
            if (obj == null || obj.equals(a.sessionId)) {
                final ReportTransport reportTransport = (ReportTransport)this.executor;
                final String f = a.report.installationId;
                // A report lacking either the installation id or the auth token gets both from
                // fresh install ids, applied in two builder passes, and a new ReportFile is made
                // around it.
                if (f == null || a.report.authToken == null) {
                    final AppInfoSnapshot b2 = ((SessionIdProvider)this.fontMinor).getInstallIds(true);
                    final CrashReportBuilder withInstallationId = a.report.toBuilder();
                    withInstallationId.installationId = b2.installationId;
                    final CrashReportBuilder withAuthToken = withInstallationId.build().toBuilder();
                    withAuthToken.authToken = b2.authToken;
                    a = new ReportFile(withAuthToken.build(), a.sessionId, a.file);
                }
                // reports of a given session go through the bounded queue, others are sent directly
                final boolean b3 = obj != null;
                final ReportQueue a2 = reportTransport.queue;
                final TaskCompletion taskCompletion;
                // Holding the queue's lock makes the size check and the enqueue one step for
                // concurrent senders.
                synchronized (a2.queue) {
                    taskCompletion = new TaskCompletion();
                    if (b3) {
                        ((AtomicInteger)a2.counters.recorded).getAndIncrement();
                        // Below capacity, the report is handed to the queue's executor. Either way
                        // its completion is set to the report right away, so a dropped report also
                        // counts as done for the continuation below.
                        if (a2.queue.size() < a2.capacity) {
                            final DebugLogger c = DebugLogger.INSTANCE;
                            c.debug("Enqueueing report: " + a.sessionId);
                            c.debug("Queue size: " + a2.queue.size());
                            a2.executor.execute(new ReportEnqueueRunnable(a2, a, taskCompletion, (byte)2));
                            c.debug("Closing task for report: " + a.sessionId);
                            taskCompletion.setResult(a);
                        }
                        else {
                            // A full queue drops the report after onQueueFull and increments the
                            // dropped counter. The recorded counter has already counted it above.
                            a2.onQueueFull();
                            final String string = "Dropping report due to queue being full: " + a.sessionId;
                            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                                Log.d("FirebaseCrashlytics", string, (Throwable)null);
                            }
                            ((AtomicInteger)a2.counters.dropped).getAndIncrement();
                            taskCompletion.setResult(a);
                        }
                    }
                    else {
                        a2.sendReport(a, taskCompletion);
                    }
                }
                // Each completion continues on the caller's executor with ReportSentCallback, and
                // whenAll combines them.
                list2.add(taskCompletion.source.continueWith(executor, new ReportSentCallback(this)));
            }
        }
        return TaskUtils.whenAll(list2);
    }
    
    /**
     * The last-modified time of the session's start-time file marks when the session began. The
     * first exit info in list order at or after that time that passes the predicate is returned,
     * or null if none does. A missing file gives 0, so every entry passes the time check.
     */
    public final ApplicationExitInfo findExitInfo(final String s, final List list, final Predicate predicate) {
        final long lastModified = ((EventPersistence)this.reportSender).fileStore.getSessionFile(s, "start-time").lastModified();
        for (final ApplicationExitInfo next : (List<ApplicationExitInfo>)list) {
            if (next.getTimestamp() >= lastModified && predicate.test(next)) {
                return next;
            }
        }
        return null;
    }
    
    /**
     * Returns the cached settings for cache behaviour n, or null. Null comes when behaviour 2
     * matches, when no cache exists, when the cache has expired and behaviour 3 does not match, or
     * when any step throws, which is logged.
     */
    public final SettingsData loadCachedSettings(final int n) {
        SettingsData cached = null;
        try {
            if (CacheBehavior.matches(2, n)) {
                return null;
            }
            final JSONObject h = ((AutoHideHandle)this.settingsCache).readCachedSettings();
            if (h == null) {
                if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                    Log.d("FirebaseCrashlytics", "No cached settings data found.", (Throwable)null);
                }
                return null;
            }
            final SettingsData c = ((TaggedHolder)this.executor).parseSettings(h);
            CrashReportController.logJson("Loaded cached settings: ", h);
            final long currentTimeMillis = System.currentTimeMillis();
            // Example: expiresAtMillis 1000 and now 2000 return null, unless behaviour 3 matches,
            // in which case the expired settings are still returned.
            if (!CacheBehavior.matches(3, n) && c.expiresAtMillis < currentTimeMillis) {
                if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                    Log.v("FirebaseCrashlytics", "Cached settings have expired.", (Throwable)null);
                }
                return null;
            }
            cached = c;
            if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                Log.v("FirebaseCrashlytics", "Returning cached settings.", (Throwable)null);
            }
        }
        catch (Exception ex) {
            Log.e("FirebaseCrashlytics", "Failed to get cached settings", ex);
        }
        return cached;
    }
    
    /**
     * Returns whatever stateStore holds, which is the default settings from the constructor until
     * the reference is replaced.
     */
    public final SettingsData getCachedSettings() {
        return (SettingsData)((AtomicReference)this.stateStore).get();
    }
    
}

/*
 * Fetches Firebase Remote Config over HTTP and keeps the throttling state around those fetches.
 * fetchIfThrottleAllows either answers from the cached result, fails because a stored backoff has
 * not ended, or waits for the installation id and token tasks and then fetches through a
 * FetchCallable. fetchRealtime reaches the same handler after the config cache loads, with a
 * tagged header map. fetchConfig makes the request, saves the template version and ETag and clears
 * backoff on success, and on busy-server statuses stores a jittered backoff that later calls
 * honour. All shared state sits in the untyped fields, which each method casts to its real type.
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

// CrashReportController's remote-config fetch methods (Firebase Remote Config fetch handler copy); no constructor reaches them, kept out of the build
final class RemoteConfigFetchHandler
{
    /**
     * Holds the ConfigStorage, whose prefs keep the ETag, template version, last fetch time and
     * backoff, and whose lock guards those writes.
     */
    public Object stateStore;
    public Object styles;
    public Object fontMajor;
    public Object fontMinor;
    /**
     * Holds a LazyProvider whose get() may return null when no analytics user-properties holder is
     * available.
     */
    public Object reportSender;
    public Object handler;
    public Object settingsCache;
    public Object executor;
    
    /**
     * Does one HTTP fetch, where s and s2 go straight to ConfigFetchHttpClient.fetch, and date is
     * the fetch time from which any backoff is measured.
     */
    public final FetchResponse fetchConfig(final String s, final String s2, final Date date, final HashMap hashMap) throws FetchException {
        try {
            final HttpURLConnection connection = ((ConfigFetchHttpClient)this.fontMinor).createHttpURLConnection();
            final ConfigFetchHttpClient configFetchHttpClient = (ConfigFetchHttpClient)this.fontMinor;
            final HashMap userProperties = this.getUserProperties();
            // Sends the last stored ETag, which may be null before any fetch has stored one.
            final String string = ((ConfigStorage)this.stateStore).prefs.getString("last_fetch_etag", (String)null);
            final UserPropertiesHolder userPropertiesHolder = (UserPropertiesHolder)((LazyProvider)this.reportSender).get();
            Long value;
            if (userPropertiesHolder != null) {
                // Is read with internal properties included (true), unlike getUserProperties,
                // which passes false.
                value = (Long)((UserPropertiesAccessor)userPropertiesHolder).analytics.getUserProperties((String)null, (String)null, true).get("_fot");
            }
            else {
                value = null;
            }
            final FetchResponse fetch = configFetchHttpClient.fetch(connection, s, s2, userProperties, string, hashMap, value, date, ((ConfigStorage)this.stateStore).getCustomSignals());
            final ConfigContainer fetchedConfigs = fetch.fetchedConfigs;
            // The template version is stored only when the response carries configs.
            if (fetchedConfigs != null) {
                final ConfigStorage configStorage = (ConfigStorage)this.stateStore;
                final long templateVersion = fetchedConfigs.templateVersion;
                synchronized (configStorage.lock) {
                    configStorage.prefs.edit().putLong("last_template_version", templateVersion).apply();
                }
            }
            final String c = fetch.lastFetchETag;
            if (c != null) {
                final ConfigStorage configStorage = (ConfigStorage)this.stateStore;
                synchronized (configStorage.lock) {
                    configStorage.prefs.edit().putString("last_fetch_etag", c).apply();
                }
            }
            ((ConfigStorage)this.stateStore).setBackoff(ConfigStorage.NO_BACKOFF_TIME, 0);
            // Reaching this line means the fetch succeeded and backoff was reset with a count of
            // 0, so failedFetches counts only consecutive throttling failures.
            return fetch;
        }
        catch (HttpFetchException ex) {
            final int b2 = ex.httpStatusCode;
            final ConfigStorage configStorage = (ConfigStorage)this.stateStore;
            if (b2 == 429 || b2 == 502 || b2 == 503 || b2 == 504) {
                // exponential backoff with jitter
                final int n3 = configStorage.getBackoffMetadata().failedFetches + 1;
                // The table index is capped at 8 - 1, so from the eighth consecutive failure on,
                // the same last entry is used.
                final long millis = TimeUnit.MINUTES.toMillis(CrashReportController.BACKOFF_MINUTES[Math.min(n3, 8) - 1]);
                // Adds jitter so the delay falls in [millis/2, 1.5*millis); for an entry of 1
                // minute, 60000 ms gives a delay from 30000 to 89999 ms.
                final long n = millis / 2L + ((Random)this.settingsCache).nextInt((int)millis);
                final long n2 = date.getTime() + n;
                configStorage.setBackoff(new Date(n2), n3);
            }
            // Re-reads the metadata so that the count just stored is the one checked.
            final ThrottleState throttleState = configStorage.getBackoffMetadata();
            final int status = ex.httpStatusCode;
            // A 429 always ends as throttled, and so does any status once more than one failure is
            // stored. A first 502, 503 or 504 still falls through to the message below.
            if (throttleState.failedFetches > 1 || status == 429) {
                throttleState.backoffEnd.getTime();
                throw new ThrottledException("Fetch was throttled.");
            }
            final String s3;
            switch (status) {
                case 429: {
                    throw new ClientException("The throttled response from the server was not handled correctly by the FRC SDK.");
                }
                case 500: {
                    s3 = "There was an internal server error.";
                    break;
                }
                case 401: {
                    s3 = "The request did not have the required credentials. Please make sure your google-services.json is valid.";
                    break;
                }
                case 403: {
                    s3 = "The user is not authorized to access the project. Please make sure you are using the API key that corresponds to your Firebase project.";
                    break;
                }
                case 502:
                case 503:
                case 504: {
                    s3 = "The server is unavailable. Please try again later.";
                    break;
                }
                default: {
                    s3 = "The server returned an unexpected error.";
                    break;
                }
            }
            // The original status code is kept, and the exception is chained as the cause.
            throw new HttpFetchException(ex.httpStatusCode, "Fetch failed: ".concat(s3), ex);
        }
    }
    
    /**
     * n is the minimum fetch interval in seconds, and result2 is the earlier task, whose success
     * allows the cached answer.
     */
    public final TaskResult fetchIfThrottleAllows(final TaskResult result2, final long n, final HashMap hashMap) {
        final Executor executor = (Executor)this.executor;
        final FetchSource fetchSource = (FetchSource)this.handler;
        final ConfigStorage configStorage = (ConfigStorage)this.stateStore;
        final Date date = new Date(System.currentTimeMillis());
        final boolean o = result2.isSuccessful();
        Date b = null;
        if (o) {
            // A value of -1 matches NO_FETCH_TIME when nothing has been fetched yet, and then the
            // cache is never used.
            final Date date2 = new Date(configStorage.prefs.getLong("last_fetch_time_in_millis", -1L));
            boolean b2;
            if (date2.equals(ConfigStorage.NO_FETCH_TIME)) {
                b2 = false;
            }
            else {
                // For example, with n = 3600 and the last fetch 1000 s ago, now is before the end
                // of the interval, so no request is made.
                b2 = date.before(new Date(date2.getTime() + TimeUnit.SECONDS.toMillis(n)));
            }
            if (b2) {
                // Returns at once as a response with code 2 and no configs, skipping both the
                // network and the handler added at the end.
                return TaskUtils.forResult(new FetchResponse(2, null, null));
            }
        }
        final Date b3 = configStorage.getBackoffMetadata().backoffEnd;
        if (date.before(b3)) {
            b = b3;
        }
        TaskResultImpl pending;
        if (b != null) {
            // Formats the time left with DateUtils.formatElapsedTime, so 90 s left reads 01:30.
            final String message = "Fetch is throttled. Please wait before calling fetch again: " + DateUtils.formatElapsedTime((b.getTime() - date.getTime()) / 1000L);
            b.getTime();
            pending = TaskUtils.forException(new ThrottledException(message));
        }
        else {
            final FetchSourceImpl fetchSourceImpl = (FetchSourceImpl)fetchSource;
            final TaskResultImpl c = fetchSourceImpl.getIdTask();
            final TaskResultImpl e = fetchSourceImpl.getTokenTask();
            // whenAllComplete waits for both the id and the token tasks, whether they succeed or
            // fail, before FetchCallable runs.
            pending = TaskUtils.whenAllComplete(c, e).continueWithTask(executor, new FetchCallable(this, c, e, date, hashMap));
        }
        // Both the throttled failure and the fetch result pass through the same kind-6 handler on
        // the executor.
        return pending.continueWithTask(executor, new MultiTaskHandler(this, date, (byte)6));
    }
    
    public final TaskResult fetchRealtime(final int n) {
        // Copies the shared header map so that the realtime tag does not stay in it for later
        // fetches.
        final HashMap hashMap = new HashMap((HashMap)this.styles);
        hashMap.put("X-Firebase-RC-Fetch-Type", "REALTIME/" + n);
        return ((ConfigCache)this.fontMajor).get().continueWithTask((Executor)this.executor, new MultiTaskHandler(this, hashMap, (byte)5));
    }
    
    public final HashMap getUserProperties() {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        final UserPropertiesHolder userPropertiesHolder = (UserPropertiesHolder)((LazyProvider)this.reportSender).get();
        if (userPropertiesHolder != null) {
            // Each value is turned into a string, and the map stays empty when there is no holder.
            for (final Map.Entry<String, Object> entry : ((UserPropertiesAccessor)userPropertiesHolder).analytics.getUserProperties((String)null, (String)null, false).entrySet()) {
                hashMap.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return hashMap;
    }

    // CapturingCallback's remote-config role (ResultContinuation.then), moved here: context was
    // the reporter (an instance of this class), payload the map; no constructor reaches it.
    public static Object then(Object context, Object payload, long eventCount, Result2 bj) {
		// eventCount is passed on as the minimum fetch interval in seconds.
		RemoteConfigFetchHandler reporter = (RemoteConfigFetchHandler)context;
		HashMap map = (HashMap)payload;
		return reporter.fetchIfThrottleAllows(bj, eventCount, map);
    }
}

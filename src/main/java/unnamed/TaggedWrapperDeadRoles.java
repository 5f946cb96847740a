// TaggedWrapper's roles that no constructor reaches, which copy library internals: kind 2 (OkHttp's interceptor chain with retry and follow-up, its constructor and intercept), kind 3's addDigestAlgorithm (BouncyCastle CMS digest-algorithm limit, on a PayloadValue type not in the tree) and kind 9 (Room's open-helper callback: prepackaged open, migrations, identity check); no constructor reaches them, kept out of the build
package unnamed;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import net.telrario.officereader.services.officeedit.PowerPointEditorGeometry;
import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;
import org.w3c.dom.Element;

/**
 * Holds a byte tag, an untyped target and an int count, and each method reads target and count in
 * its own way. addDigestAlgorithm treats target as a TreeMap and count as a size limit. intercept
 * treats target as an HttpCall and count as an interceptor index. The three database methods treat
 * target as a ClientConfig whose first slot holds the settings, second the OpenDelegate, third the
 * callback list and fifth the opened connection.
 */
final class TaggedWrapperDeadRoles {
    public byte kind;
    public Object target;
    /**
     * Position of this link in the interceptor list for intercept, and the size limit for
     * addDigestAlgorithm, where zero or less means no limit.
     */
    public int count;

    /**
     * Stores the call as target and inc as the index of the interceptor this link hands to next;
     * request is not stored, since intercept receives it again as its argument.
     */
    public TaggedWrapperDeadRoles(HttpCall client, int inc, CallRequest request) {
        kind = 2;
        target = client;
        count = inc;
    }

    /**
     * Only checks the limit and never inserts pv itself; synchronizing on this instance keeps
     * concurrent checks from reading the map size at the same time.
     */
    public final synchronized void addDigestAlgorithm(PayloadValue pv) throws DigestLimitException {
        // A key already in the map does not grow it, so it passes whatever the limit is; TreeMap
        // compares pv with the existing keys, so pv must be comparable with them.
        if (!((TreeMap) target).containsKey(pv)) {
            int lim = count;
            int newSize = ((TreeMap) target).size() + 1;
            // Example: with a limit of 3 and 3 keys stored, a new key gives newSize 4 > 3 and
            // throws; a limit of 0 never throws.
            if (lim > 0 && newSize > lim) {
                throw new DigestLimitException("number of digest algorithms exceeds the limit of " + lim);
            }
        }
    }

    // Passes the request to the next interceptor, or runs the call itself with retries and follow-ups.
    public final CallResponse intercept(CallRequest request) throws IOException {
        // The whole body sits in one try so that any throwable, checked or not, leaves through
        // rethrow unchanged.
        try {
            CallRequest current = request;
            int index = this.count;
            HttpCall httpCall = (HttpCall) this.target;
            // While interceptors remain, a new link with index + 1 goes to the interceptor at
            // index. An interceptor that calls intercept on the link it received moves the chain
            // one step. Example: with two interceptors, link 0 feeds interceptor 0 with link 1,
            // link 1 feeds interceptor 1 with link 2, and link 2 falls through to the network code
            // below.
            if (index < httpCall.client.interceptors.size()) {
                TaggedWrapperDeadRoles next = new TaggedWrapperDeadRoles(httpCall, index + 1, request);
                return ((RequestInterceptor) httpCall.client.interceptors.get(index)).intercept(next);
            }
            // With a body, Content-Type comes from the body, and exactly one of Content-Length or
            // chunked Transfer-Encoding is set. A length of -1 means unknown; a 512-byte body gets
            // Content-Length 512, and any Transfer-Encoding is removed.
            RequestPayload body = request.body;
            if (body != null) {
                ClientConfig builder = request.newBuilder();
                MediaKind contentType = body.contentType();
                if (contentType != null) {
                    builder.setHeader("Content-Type", contentType.mediaType);
                }
                long length = body.contentLength();
                if (length != -1L) {
                    builder.setHeader("Content-Length", Long.toString(length));
                    builder.removeHeader("Transfer-Encoding");
                } else {
                    builder.setHeader("Transfer-Encoding", "chunked");
                    builder.removeHeader("Content-Length");
                }
                current = builder.build();
            }
            // The first attempt has no connection or earlier response; follow-up attempts pass
            // those in the third and fifth arguments.
            httpCall.activeExchange = new CallAttempt(httpCall.client, current, null, null, null);
            // Counts auth and redirect follow-ups across loop passes; more than 20 ends the call
            // with a ProtocolException.
            int followUps = 0;
            // The loop is left only by a return, a throw or cancellation.
            while (!httpCall.canceled) {
                try {
                    try {
                        httpCall.activeExchange.start();
                        httpCall.activeExchange.execute();
                    } catch (RouteFailureException e) {
                        CallAttempt retry = httpCall.activeExchange.retryAfterRouteFailure(e);
                        if (retry == null) {
                            throw e.lastException;
                        }
                        httpCall.activeExchange = retry;
                        continue;
                    } catch (IOException e) {
                        CallAttempt retry = httpCall.activeExchange.retryAfterIoFailure(e);
                        if (retry == null) {
                            throw e;
                        }
                        httpCall.activeExchange = retry;
                        continue;
                    }
                } catch (Throwable e) {
                    httpCall.activeExchange.connection().release(false, true, false);
                    throw e;
                }

                CallAttempt attempt = httpCall.activeExchange;
                CallResponse response = attempt.response;
                // A finished attempt without a response is reported and yields null rather than an
                // exception.
                if (response == null) {
                    AppLogger.report();
                    return null;
                }
                CallRequest attemptRequest = attempt.request;
                HttpClientSettings client = attempt.client;
                RouteHolder routeHolder = attempt.planner.currentRoute();
                ConnectionRoute route = routeHolder != null ? routeHolder.route : null;
                Proxy proxy = route != null ? route.proxy : null;
                int code = attempt.response.code;
                String method = attemptRequest.method;
                CallRequest followUp = null;
                // Only 401, 407 and the redirect codes below can produce a follow-up; any other
                // code leaves followUp null, so the response is returned.
                if (code == 401) {
                    followUp = AuthResponder.authenticate(client.authenticator, attempt.response, proxy);
                } else if (code == 407) {
                    // A 407 only makes sense through an HTTP proxy, so any other proxy type is a
                    // protocol error.
                    if (proxy.type() != Proxy.Type.HTTP) {
                        throw new ProtocolException("Received HTTP_PROXY_AUTH (407) code while not using proxy");
                    }
                    followUp = AuthResponder.authenticate(client.authenticator, attempt.response, proxy);
                } else if (code == 300 || code == 301 || code == 302 || code == 303
                        || ((code == 307 || code == 308) && (method.equals("GET") || method.equals("HEAD")))) {
                    // Redirect to the Location header when allowed
                    if (client.followRedirects) {
                        // 300–303 always count as redirects, while 307 and 308 do so only for GET
                        // and HEAD, because those codes require the method and body to be resent
                        // unchanged.
                        String location = attempt.response.header("Location");
                        if (location != null) {
                            ParsedUrl base = attemptRequest.url;
                            ParsedUrlBuilder parser = new ParsedUrlBuilder((byte) 0);
                            ParsedUrl redirectUrl;
                            // The location is parsed with the current request URL as its base; any
                            // parse result other than 1 leaves redirectUrl null, so no follow-up
                            // is made.
                            if (parser.parse(base, location) == 1) {
                                redirectUrl = parser.build();
                            } else {
                                redirectUrl = null;
                            }
                            // A change of scheme, such as http to https, is followed only when
                            // followSslRedirects is set.
                            if (redirectUrl != null
                                    && (redirectUrl.scheme.equals(attemptRequest.url.scheme) || client.followSslRedirects)) {
                                ClientConfig builder = attemptRequest.newBuilder();
                                // Methods that allow a body become GET without one, except
                                // PROPFIND, which keeps its method. The body headers are dropped
                                // because no body is sent any more.
                                if (HttpMethods.permitsRequestBody(method)) {
                                    if (!method.equals("PROPFIND")) {
                                        builder.method("GET", null);
                                    } else {
                                        builder.method(method, null);
                                    }
                                    builder.removeHeader("Transfer-Encoding");
                                    builder.removeHeader("Content-Length");
                                    builder.removeHeader("Content-Type");
                                }
                                // Credentials are dropped when the redirect target can't be served
                                // by the current connection.
                                if (!attempt.canReuseConnection(redirectUrl)) {
                                    builder.removeHeader("Authorization");
                                }
                                // The redirect URL replaces the request URL in the builder's first
                                // slot.
                                builder.first = redirectUrl;
                                followUp = builder.build();
                            }
                        }
                    }
                }

                CallAttempt finished = httpCall.activeExchange;
                // No follow-up is the normal exit: the planner is released and this attempt's
                // response is returned.
                if (followUp == null) {
                    finished.planner.release(false, true, false);
                    return response;
                }
                ConnectionHandle connection = finished.connection();
                // Pre-increment allows 20 follow-ups; the 21st makes followUps 21 and throws with
                // that count in the message.
                if (++followUps > 20) {
                    connection.release(false, true, false);
                    throw new ProtocolException(CodeUtils.concatIntString(followUps, "Too many follow-up requests: "));
                }
                // The connection is carried to the next attempt only if it can serve the follow-up
                // URL; otherwise it is released and null is passed.
                if (!httpCall.activeExchange.canReuseConnection(followUp.url)) {
                    connection.release(false, true, false);
                    connection = null;
                }
                // The previous response goes into the new attempt along with the follow-up
                // request.
                httpCall.activeExchange = new CallAttempt(httpCall.client, followUp, connection, null, response);
            }
            // Reached only when the call was canceled, so the planner is released and null is
            // returned.
            httpCall.activeExchange.planner.release(false, true, false);
            Logger2.report("Canceled");
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Opens a database that came prepackaged with content. It counts existing objects, creates
     * tables, validates the schema only when objects already existed, then writes the identity and
     * runs onCreate.
     */
    public final void onPrepackagedOpen(RawConnection conn) {
        ClientConfig dbConfig = (ClientConfig) this.target;
        ConnectionWrapper wrapper = new ConnectionWrapper(conn);
        OpenDelegate delegate = (OpenDelegate) dbConfig.second;
        
        boolean dbIsEmpty;
        // Counts sqlite_master entries other than android_metadata. A file holding only
        // android_metadata gives 0, so it counts as empty; if step returns no row, dbIsEmpty stays
        // false.
        SqlStatement checkCursor = wrapper.prepare("SELECT count(*) FROM sqlite_master WHERE name != 'android_metadata'");
        // On failure the statement is closed with the throwable attached and then rethrown; on
        // success it is closed below with null.
        try {
            dbIsEmpty = checkCursor.step() && checkCursor.getLong(0) == 0L;
        } catch (Throwable t) {
            try {
                throw t;
            } finally {
                Closeables.closeFinally(checkCursor, t);
            }
        }
        Closeables.closeFinally(checkCursor, null);

        delegate.createAllTables(wrapper);

        // An empty file has nothing to check, so only a database with existing objects must pass
        // validateSchema.
        if (!dbIsEmpty) {
            JsMessage hi = delegate.validateSchema(wrapper);
            if (!hi.valid) {
                throw new IllegalStateException(("Pre-packaged database has an invalid schema: " + hi.message).toString());
            }
        }

        dbConfig.writeIdentity(wrapper);
        delegate.onCreate(wrapper);

        List<DatabaseCallback> callbacks = (List<DatabaseCallback>) dbConfig.third;
        for (DatabaseCallback cb : callbacks) {
            cb.getClass();
            if (wrapper instanceof ConnectionWrapper) {
                (wrapper.raw).getClass();
            }
        }
    }

    /**
     * Looks for a chain of migrations from oldVersion to newVersion. A complete chain runs between
     * onPreMigrate and onPostMigrate, followed by validation and an identity write. Without one,
     * the database is reset destructively unless the settings demand a migration.
     */
    public final void migrate(RawConnection conn, int oldVersion, int newVersion) {
        ClientConfig dbConfig = (ClientConfig) this.target;
        ConnectionWrapper wrapper = new ConnectionWrapper(conn);
        OpenDelegate delegate = (OpenDelegate) dbConfig.second;
        DatabaseSettings r = (DatabaseSettings) dbConfig.first;
        
        int old = oldVersion;
        Object paths = null;

        // Keyed by start version; each value is a TreeMap from end version to the migration
        // between them.
        LinkedHashMap migrationMap = r.migrationContainer.migrations;

        // Equal versions give an empty chain, so the hooks, validation and identity write still
        // run with nothing applied.
        if (old == newVersion) {
            paths = EmptyItems.INSTANCE;
        } else {
            boolean isUpgrade = newVersion > old;
            ArrayList out = new ArrayList();
            int target = newVersion;
            int cursor = old;

            // Walk from the old version towards the new one, taking the furthest step each time
            while (true) {
                boolean valid;
                if (isUpgrade) {
                    valid = cursor < target;
                } else {
                    valid = cursor > target;
                }
                
                if (!valid) {
                    paths = out;
                    break;
                }

                TreeMap<Integer, SchemaMigration> bucket = (TreeMap<Integer, SchemaMigration>) migrationMap.get(cursor);
                AdLoadPair mv;
                if (bucket == null) {
                    mv = null;
                } else {
                    // Upgrades scan end versions from high to low, so the largest jump not past
                    // target wins. Downgrades scan from low to high, so the smallest end version
                    // not below target wins.
                    mv = new AdLoadPair(bucket, isUpgrade ? bucket.descendingKeySet() : bucket.keySet());
                }

                // With no migrations from cursor, paths stays null, so any partial chain is
                // discarded and the fallback below runs.
                if (mv == null) {
                    break;
                }

                SchemaMigration migration = null;
                boolean found = false;
                TreeMap<Integer, SchemaMigration> storage = (TreeMap<Integer, SchemaMigration>) mv.first;
                
                // Example: upgrading 1→4 with 1→2, 1→3 and 3→4 scans keys 3 then 2 from version 1
                // and takes 1→3, then 3→4, and stops at 4. The chain is [1→3, 3→4].
                for (int k : (Iterable<Integer>) mv.second) {
                    if (isUpgrade) {
                        if (cursor + 1 > k || k > target) continue;
                    } else {
                        if (target > k || k >= cursor) continue;
                    }
                    SchemaMigration candidate = storage.get(k);
                    candidate.getClass();
                    migration = candidate;
                    found = true;
                    cursor = k;
                    break;
                }

                // If no end version fits the range, the walk stops with paths null, the same as
                // when the start version has no entry.
                if (found) {
                    out.add(migration);
                } else {
                    break;
                }
            }
        }

        // A non-null paths means a complete chain was found, possibly empty.
        if (paths != null) {
            delegate.onPreMigrate(wrapper);
            for (SchemaMigration m : (Iterable<SchemaMigration>) paths) {
                m.migrate(wrapper);
            }
            JsMessage check = delegate.validateSchema(wrapper);
            if (!check.valid) {
                throw new IllegalStateException(("Migration didn't properly handle: " + check.message).toString());
            }
            delegate.onPostMigrate(wrapper);
            dbConfig.writeIdentity(wrapper);
        } else {
            r.getClass();
            
            boolean migrationRequired = false;
            // A downgrade with allowDowngradeReset never requires a migration. Otherwise one is
            // required when requireMigration is set and oldVersion is not in
            // migrationNotRequiredFrom. Example: with {3} exempt, going from 3 to 5 without a
            // chain resets instead of throwing.
            if (oldVersion <= newVersion || !r.allowDowngradeReset) {
                Set notRequiredFrom = r.migrationNotRequiredFrom;
                migrationRequired = r.requireMigration && !notRequiredFrom.contains(oldVersion);
            }
            
            if (migrationRequired) {
                throw new IllegalStateException(("A migration from " + oldVersion + " to " + newVersion + " was required but not found. Please provide the necessary Migration path via RoomDatabase.Builder.addMigration(...) or allow for destructive migrations via one of the RoomDatabase.Builder.fallbackToDestructiveMigration* functions.").toString());
            }

            // Collects every table and view except names starting with sqlite_ and
            // android_metadata. The drops run only after the cursor is closed.
            if (r.dropTablesFromMaster) {
                SqlStatement cursor = wrapper.prepare("SELECT name, type FROM sqlite_master WHERE type = 'table' OR type = 'view'");
                List<AdLoadPair> tableList;
                try {
                    WorkIdList tempTables = CollectionUtils2.newBuilder();
                    while (cursor.step()) {
                        String objName = cursor.getText(0);
                        if (!TextMatching.startsWith(objName, "sqlite_", false) && !objName.equals("android_metadata")) {
                            boolean isView = "view".equals(cursor.getText(1));
                            tempTables.add(new AdLoadPair(objName, isView));
                        }
                    }
                    tableList = CollectionUtils2.compact(tempTables);
                } catch (Throwable t) {
                    try {
                        throw t;
                    } finally {
                        Closeables.closeFinally(cursor, t);
                    }
                }
                Closeables.closeFinally(cursor, null);

                for (AdLoadPair v : tableList) {
                    String name = (String) v.first;
                    boolean isView = ((Boolean) v.second).booleanValue();
                    if (isView) {
                        SqlExecutor.execSql(wrapper, "DROP VIEW IF EXISTS " + name);
                    } else {
                        SqlExecutor.execSql(wrapper, "DROP TABLE IF EXISTS " + name);
                    }
                }
            } else {
                // Without dropTablesFromMaster, only the tables the delegate knows about are
                // dropped.
                delegate.dropAllTables(wrapper);
            }

            for (DatabaseCallback callback : (List<DatabaseCallback>) dbConfig.third) {
                callback.getClass();
                if (wrapper instanceof ConnectionWrapper) {
                    (wrapper.raw).getClass();
                }
            }
            // Tables are recreated after the drop, leaving an empty schema at the new version.
            delegate.createAllTables(wrapper);
        }
    }

    /**
     * Checks a stored identity hash against the delegate's current or legacy hash. A database
     * without the master table is validated and stamped inside one transaction instead. After
     * either path, the open hooks run and the connection is stored.
     */
    public final void validateIdentity(RawConnection conn) {
        try {
            ClientConfig cc = (ClientConfig) target;
            ConnectionWrapper wrapper = new ConnectionWrapper(conn);
            OpenDelegate delegate = (OpenDelegate) cc.second;
            
            boolean hasMetaTable = false;
            SqlStatement stmt = wrapper.prepare("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = 'room_master_table'");
            try {
                // SELECT 1 returns 1 when the master table exists, so a nonzero value means it is
                // present.
                hasMetaTable = stmt.step() && stmt.getLong(0) != 0L;
            } catch (Throwable t) {
                try {
                    throw t;
                } finally {
                    Closeables.closeFinally(stmt, t);
                }
            }
            Closeables.closeFinally(stmt, null);

            // Stays null when the table has no matching row; neither hash equals null, so that
            // case throws below.
            String storedHash = null;
            if (hasMetaTable) {
                SqlStatement hashStmt = wrapper.prepare("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1");
                try {
                    if (hashStmt.step()) {
                        storedHash = hashStmt.getText(0);
                    }
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        Closeables.closeFinally(hashStmt, e);
                    }
                }
                Closeables.closeFinally(hashStmt, null);

                if (!((String) delegate.identityHash).equals(storedHash) && !((String) delegate.legacyIdentityHash).equals(storedHash)) {
                    throw new IllegalStateException(("Room cannot verify the data integrity. Looks like you've changed schema but forgot to update the version number. You can simply fix this by increasing the version number. Expected identity hash: " + ((String) delegate.identityHash) + ", found: " + storedHash).toString());
                }
            } else {
                // Set up a fresh database inside one transaction, rolling back on failure
                SqlExecutor.execSql(wrapper, "BEGIN EXCLUSIVE TRANSACTION");
                // Success leaves UnitValue and failure a FailureResult wrapping the throwable. END
                // TRANSACTION runs only on success, and a non-null failure is rolled back and
                // rethrown.
                Object result;
                try {
                    JsMessage verifyResult = delegate.validateSchema(wrapper);
                    if (!verifyResult.valid) {
                        throw new IllegalStateException(("Pre-packaged database has an invalid schema: " + verifyResult.message).toString());
                    }
                    delegate.onPostMigrate(wrapper);
                    cc.writeIdentity(wrapper);
                    result = UnitValue.INSTANCE;
                } catch (Throwable t) {
                    result = new FailureResult(t);
                }
                if (!(result instanceof FailureResult)) {
                    SqlExecutor.execSql(wrapper, "END TRANSACTION");
                }
                Throwable failure = Results.exceptionOrNull(result);
                if (failure != null) {
                    SqlExecutor.execSql(wrapper, "ROLLBACK TRANSACTION");
                    throw failure;
                }
            }

            // The delegate's onOpen runs first, then each callback's onOpen receives the raw
            // connection.
            delegate.onOpen(wrapper);
            for (DatabaseCallback callback : (List<DatabaseCallback>) cc.third) {
                callback.getClass();
                if (wrapper instanceof ConnectionWrapper) {
                    callback.onOpen((wrapper.raw));
                }
            }
            // The connection is stored only after every step succeeded; an exception skips this
            // line.
            cc.fifth = conn;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable propagates
        // unchanged. The RuntimeException return type lets callers write throw rethrow(x) so the
        // compiler treats that path as ended.
        throw (T) thrown;
    }
}

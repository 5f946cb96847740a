/*
 * Wraps one target object and acts as one of many unrelated adapters, depending on which
 * constructor filled it. Those roles include a varint and length-delimited writer, a growable byte
 * ring, a stream reader with mark, reset and skip, and an index of descriptor entries by id.
 * Others are menu, action bar and window-inset callbacks, an analytics breadcrumb receiver, and
 * the message handler of the code editor's web view. Every instance method casts target to the one
 * type it needs, so a method called on an instance built for another role fails with a
 * ClassCastException. Some roles need calls in order: the EntrySequence constructor before
 * lookupHandlers, the InputStream constructor before reset, and setReceiver before logEvent does
 * anything.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import net.telrario.officereader.files.FolderFragment;
import net.telrario.officereader.ui.activities.edit.EditCodeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SourceAdapter implements Releasable, MenuCallback, ObjectFactory, StateListener, Initializer, DataReader, ResettableSource, ValueSupplier, MenuHost, UnitProvider, EventLogger, ReceiverRegistrar, RefreshListener, AssetLoaderFactory, Observer {
    /**
     * Column list for queryThumbnail, filled in the static block with the single "_data" column.
     */
    public static final String[] PROJECTION;
    public static final SharedLock SHARED_LOCK = new SharedLock();
    public static final SimpleInfoSource DEFAULT_INSTANCE = new SimpleInfoSource((byte) 1);
    /**
     * The wrapped object, whose runtime type decides which methods work; the no-argument
     * constructor leaves it null until setReceiver assigns it, and logEvent checks for that null.
     */
    public Object target;

    static {
        String[] strArr = new String[1];
        strArr[0] = "_data";
        PROJECTION = strArr;
    }

    public SourceAdapter() {
    }

    /**
     * Chooses the wrapped object by code: four codes build a specific container or event source,
     * and every other code builds a MessageInfoHolder. Its sources list SimpleInfoSource.INSTANCE
     * first, then the descriptor factory or DEFAULT_INSTANCE.
     */
    public SourceAdapter(byte b) {
        switch (b) {
            case 3:
                this.target = new EventSource(this);
                return;
            case 11:
                this.target = new ByteRingBuffer();
                return;
            case 18:
                this.target = new ConcurrentHashMap(16);
                return;
            case 19:
                this.target = new ArrayDeque();
                return;
            default:
                Class<?> cls = ReflectionHolder.holderClass;
                SchemaInfoSource infoSource;
                // Prefer the descriptor-based factory when it is available at runtime
                try {
                    infoSource = (SchemaInfoSource) Class.forName("com.google.crypto.tink.shaded.protobuf.DescriptorMessageInfoFactory").getDeclaredMethod("getInstance", null).invoke(null, null);
                } catch (Exception e) {
                    // Any exception while loading or calling the factory reflectively falls back
                    // to DEFAULT_INSTANCE, so a missing class does not stop construction.
                    infoSource = DEFAULT_INSTANCE;
                }
                SchemaInfoSource[] infoSources = {SimpleInfoSource.INSTANCE, infoSource};
                MessageInfoHolder messageInfoHolder = new MessageInfoHolder();
                messageInfoHolder.sources = infoSources;
                Charset charset = CharsetHolder.DEFAULT_CHARSET;
                this.target = messageInfoHolder;
                return;
        }
    }

    /**
     * Indexes the sequence's items by key id in a sorted map. An id seen once maps straight to its
     * DescriptorEntry, and a repeated id is promoted to a Vector holding all its entries in
     * sequence order. For example, ids a, b, a give a -> [e0, e2] and b -> e1.
     */
    public SourceAdapter(EntrySequence sequence) {
        this.target = new TreeMap();
        int i = 0;
        while (true) {
            ItemSpec[] itemSpecArr = sequence.items;
            if (i == itemSpecArr.length) {
                return;
            }
            DescriptorEntry entry = DescriptorEntry.from(itemSpecArr[i]);
            String id = entry.key.getId();
            TreeMap treeMap = (TreeMap) this.target;
            Object obj = treeMap.get(id);
            if (obj == null) {
                treeMap.put(id, entry);
            } else {
                Vector vector;
                // The second entry for an id turns the lone stored entry into a Vector; later
                // duplicates append to that same Vector.
                if (obj instanceof DescriptorEntry) {
                    vector = new Vector();
                    vector.addElement(obj);
                } else {
                    vector = (Vector) obj;
                }
                vector.addElement(entry);
                treeMap.put(id, vector);
            }
            i++;
        }
    }

    /**
     * Wraps the stream and marks it at once so reset() can later return to the start; the limit
     * passed is 5,242,880 bytes (5 MiB).
     */
    public SourceAdapter(InputStream inputStream, ReadOptions readOptions) {
        MarkableStream markableStream = new MarkableStream(inputStream, readOptions);
        this.target = markableStream;
        markableStream.mark(5242880);
    }

    public OptionalValue getOptionalNull(int n) {
        return null;
    }

    /**
     * Reads the map shape built by the EntrySequence constructor and returns every entry for the
     * key's id in insertion order, unwrapping either a Vector or a lone entry. An unknown id gives
     * an empty writer.
     */
    public final ListWriter lookupHandlers(EntryKey entryKey) {
        ListWriter listWriter = new ListWriter((byte) 0);
        Object obj = ((TreeMap) this.target).get(entryKey.getId());
        if (obj instanceof Vector) {
            Enumeration elements = ((Vector) obj).elements();
            while (elements.hasMoreElements()) {
                listWriter.add((DescriptorEntry) elements.nextElement());
            }
        } else if (obj != null) {
            listWriter.add((DescriptorEntry) obj);
        }
        return listWriter;
    }

    public final void drainQueue() {
        ((SessionHolder) this.target).session.drain();
    }

    /**
     * Runs under the reporter's lock, so threads that crash at the same time are handled one at a
     * time. The event is submitted to the worker executor, and this thread blocks in
     * TaskAwaiter.await until it completes or times out; both failures are only logged.
     */
    public final void handleUncaughtException(UncaughtHandler uncaughtHandler, Thread thread, Throwable th) {
        CrashReporter crashReporter = (CrashReporter) this.target;
        synchronized (crashReporter) {
            String message = "Handling uncaught exception \"" + th + "\" from thread " + thread.getName();
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", message, null);
            }
            TimeUtils.markUncaughtHandled();
            long currentTimeMillis = System.currentTimeMillis();
            TaskSubmitter taskSubmitter = (TaskSubmitter) crashReporter.executors.worker;
            CompletionEvent task = taskSubmitter.submit(new UncaughtExceptionEvent(crashReporter, currentTimeMillis, th, thread, uncaughtHandler));
            try {
                TaskAwaiter.await(task);
            } catch (TimeoutException unused) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null);
            } catch (Exception e) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e);
            }
        }
    }

    public boolean onCommand(int n, int n2, Bundle bundle) {
        return false;
    }

    /**
     * Writes n against a prefix limit n2. A value below n2 is one byte; otherwise n2 is written
     * and the remainder follows in 7-bit groups, low group first, with the high bit set on all but
     * the last. Example: n=300, n2=31 writes 31, then 269 as 141 (13 | 0x80) and 2.
     */
    public final void writeSizedVarint(int n, int n2) {
        CodedWriter codedWriter = (CodedWriter) this.target;
        if (n < n2) {
            codedWriter.write(n);
            return;
        }
        codedWriter.write(n2);
        n -= n2;
        while (n >= 128) {
            codedWriter.write((n & 0x7F) | 0x80);
            n >>>= 7;
        }
        codedWriter.write(n);
    }

    public final void writeGroup(int n, Object object, SchemaHolder schemaHolder) {
        SerializableMessage message = (SerializableMessage) object;
        CodedOutput codedOutput = (CodedOutput) this.target;
        // Wire type 2 marks a length-delimited field, so the size must be written before the body;
        // the schema then writes the message back through this adapter.
        codedOutput.writeTag(n, 2);
        codedOutput.writeUInt32(message.getSerializedSize(schemaHolder));
        schemaHolder.writeTo(message, this);
    }

    public SourceAdapter(Object provider) {
        this.target = provider;
    }

    /**
     * Copies every bundle entry into a nested parameters object and wraps it with the event name.
     * For example, name "open" with {x=1} gives an object holding name "open" and parameters
     * {"x":1}.
     */
    public static String bundleToJson(Bundle bundle, String str) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        for (String str2 : bundle.keySet()) {
            jSONObject2.put(str2, bundle.get(str2));
        }
        jSONObject.put("name", str);
        jSONObject.put("parameters", jSONObject2);
        return jSONObject.toString();
    }

    /**
     * Prints a timestamped line to standard error only when the event has a log site; otherwise
     * AppLogger.fail is called and nothing is printed. timestampNanos is divided by 1,000,000 to
     * get milliseconds, so 1,500,000,000 ns formats as 1.5 s after the epoch.
     */
    public static void logErrorToStderr(String str, LogEventData logEvent) {
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(logEvent.timestampNanos / 1000000L)));
        sb.append(": logging error [");
        LogSiteInfo logSiteInfo = logEvent.logSite;
        if (logSiteInfo != null) {
            LogFormatter.appendLogSite(1, logSiteInfo, sb);
            sb.append("]: ");
            sb.append(str);
            System.err.println(sb);
            System.err.flush();
            return;
        }
        AppLogger.fail("cannot request log site information prior to postProcess()");
    }

    /**
     * Throws the exception built from the iterator as soon as the list holds any element; an empty
     * list passes silently.
     */
    public static void failIfNotEmpty(List list) {
        Iterator it = list.iterator();
        if (it.hasNext()) {
            throw ProcessStateHolder.unexpectedElement(it);
        }
    }

    /**
     * Only valid on an instance built from an InputStream; it releases that MarkableStream's
     * buffer.
     */
    @Override
    public final void release() {
        ((MarkableStream) this.target).releaseBuffer();
    }

    /**
     * Closes the panel that owns the menu, and does nothing if no panel holds it. A submenu is
     * first mapped to its root; the panel is then reported closed with the root menu and always
     * fully closed. A root menu closes using the caller's closeAll flag.
     */
    @Override
    public final void onStateChanged(MenuNode menuNode, boolean closeAll) {
        ActionBarController actionBarController = (ActionBarController) this.target;
        MenuNode rootMenu = menuNode.getRootMenu();
        boolean isSubMenu = rootMenu != menuNode;
        if (isSubMenu) {
            menuNode = rootMenu;
        }
        ActionBarEntry actionBarEntry = null;
        ActionBarEntry[] entries = actionBarController.panels;
        int count = entries != null ? entries.length : 0;
        for (int i = 0; i < count; ++i) {
            ActionBarEntry entry = entries[i];
            if (entry == null || entry.menu != menuNode) continue;
            actionBarEntry = entry;
            break;
        }
        if (actionBarEntry == null) {
            return;
        }
        if (isSubMenu) {
            actionBarController.callOnPanelClosed(actionBarEntry.featureId, actionBarEntry, rootMenu);
            actionBarController.closePanel(actionBarEntry, true);
        } else {
            actionBarController.closePanel(actionBarEntry, closeAll);
        }
    }

    /**
     * Handles messages from the editor web view and reads only version 1 messages. "ready" and
     * "loaded" drive startup; every other type is dropped until the editor has loaded and the view
     * model is ready.
     */
    @Override
    public final void onWebMessage(JSONObject jSONObject) throws JSONException {
        EditCodeActivity editCodeActivity = (EditCodeActivity) this.target;
        String string = EditCodeActivity.EXTRA_ORIGINAL_SAVED;
        if (jSONObject.optInt("version", -1) != 1) {
            return;
        }
        String type = jSONObject.getString("type");
        if ("ready".equals(type)) {
            editCodeActivity.webReady = true;
            editCodeActivity.loadDocument();
            return;
        }
        if ("loaded".equals(type)) {
            // A "loaded" message counts only after a load was requested. It resets the revision
            // counter to 0, hides the loading indicator and syncs editor state.
            if (editCodeActivity.loadRequested && editCodeActivity.viewModel.isReady()) {
                editCodeActivity.pendingLoadCount = 0;
                editCodeActivity.editorLoaded = true;
                editCodeActivity.binding.codeEditorLoading.setVisibility(View.GONE);
                editCodeActivity.onEditorContentReady();
                editCodeActivity.syncEditorState();
                return;
            }
            return;
        }
        if (!editCodeActivity.editorLoaded || !editCodeActivity.viewModel.isReady()) {
            return;
        }
        if ("change".equals(type)) {
            boolean applied;
            // Revisions must arrive in strict sequence: pendingLoadCount holds the last applied
            // revision, so the next change must carry pendingLoadCount + 1. Any gap or repeat
            // resets the editor instead of applying the change out of order.
            int revision = jSONObject.getInt("revision");
            if (revision != editCodeActivity.pendingLoadCount + 1) {
                editCodeActivity.handleEditorFailure();
                return;
            }
            // A message with start carries a ranged edit; otherwise it carries the whole new
            // source, and the differing range is worked out below.
            if (jSONObject.has("start")) {
                applied = editCodeActivity.viewModel.applyEdit(jSONObject.getInt("start"), jSONObject.getInt("end"), jSONObject.getString("text"));
            } else {
                String newSource = jSONObject.getString("source");
                String oldSource = editCodeActivity.viewModel.getSource();
                applied = true;
                if (!oldSource.equals(newSource)) {
                    // Reduce the change to the differing middle part without splitting surrogate pairs
                    int start = 0;
                    int oldEnd = oldSource.length();
                    int newEnd = newSource.length();
                    // Example: old "abcXdef" and new "abcYZdef" share the prefix "abc", so start
                    // is 3. The common suffix "def" moves oldEnd to 4 and newEnd to 5, giving
                    // applyEdit(3, 4, "YZ").
                    while (start < oldEnd && start < newEnd && oldSource.charAt(start) == newSource.charAt(start)) {
                        ++start;
                    }
                    // If start stops on a low surrogate, it steps back one so the replaced range
                    // begins at the high surrogate and the pair is not cut.
                    if (start > 0 && start < oldEnd && SurrogateUtils.check(start, 1, oldSource) && Character.isLowSurrogate(oldSource.charAt(start))) {
                        --start;
                    }
                    while (oldEnd > start && newEnd > start && oldSource.charAt(oldEnd - 1) == newSource.charAt(newEnd - 1)) {
                        --oldEnd;
                        --newEnd;
                    }
                    // Likewise, a suffix boundary on a low surrogate is pushed one char right in
                    // both strings, keeping the whole pair inside the edit.
                    if (oldEnd > start && oldEnd < oldSource.length() && SurrogateUtils.check(oldEnd, 1, oldSource) && Character.isLowSurrogate(oldSource.charAt(oldEnd))) {
                        ++oldEnd;
                        ++newEnd;
                    }
                    applied = editCodeActivity.viewModel.applyEdit(start, oldEnd, newSource.substring(start, newEnd));
                }
            }
            // A rejected edit means the editor and view model disagree, so the editor is reset
            // rather than left out of step.
            if (!applied) {
                editCodeActivity.handleEditorFailure();
                return;
            }
            // Only an applied change advances the revision counter; restoreViewState then reads
            // the rest of the message.
            editCodeActivity.pendingLoadCount = revision;
            editCodeActivity.restoreViewState(jSONObject);
        } else if ("selection".equals(type)) {
            editCodeActivity.restoreViewState(jSONObject);
        } else if ("snapshot".equals(type)) {
            int flushId = jSONObject.getInt("flushId");
            // A snapshot is accepted only for the pending flush id, and 0 means none is pending. A
            // snapshot whose revision or source differs from the view model resets the editor.
            if (flushId == editCodeActivity.pendingSnapshotId && flushId != 0) {
                if (jSONObject.getInt("revision") != editCodeActivity.pendingLoadCount || !editCodeActivity.viewModel.getSource().equals(jSONObject.getString("source"))) {
                    editCodeActivity.handleEditorFailure();
                    return;
                }
                editCodeActivity.restoreViewState(jSONObject);
                editCodeActivity.pendingSnapshotId = 0;
                editCodeActivity.mainHandler.removeCallbacks(editCodeActivity.snapshotTimeout);
                // The field is cleared before the callback runs, so the callback runs at most once
                // and a snapshot callback set from inside it is not wiped afterwards.
                Runnable runnable = editCodeActivity.snapshotCallback;
                editCodeActivity.snapshotCallback = null;
                if (runnable != null) {
                    runnable.run();
                }
                editCodeActivity.syncEditorState();
            }
        }
    }

    /**
     * Builds a new ValueFactoryImpl from the collator's codec type and uploader on every call;
     * nothing is cached.
     */
    @Override
    public final Object create() {
        TextCollator textCollator = (TextCollator) this.target;
        return new ValueFactoryImpl((CodecType) textCollator.codecType, (EventUploader) textCollator.uploader);
    }

    /**
     * Cancels only the callbacks that postCallback posted with this menu as their token.
     */
    @Override
    public final void removeCallbacks(MenuNode menuNode, MenuOptions menuOptions) {
        ((CallbackQueue) this.target).handler.removeCallbacksAndMessages(menuNode);
    }

    /**
     * Reads two bytes big-endian; Java evaluates left to right, so the first byte read is the high
     * one. Bytes 0x12 then 0x34 give 0x1234.
     */
    @Override
    public final int readUnsignedShort() throws IOException {
        return (this.readByte() << 8) | this.readByte();
    }

    /**
     * Rewinds the MarkableStream to the mark set in the InputStream constructor and returns that
     * same stream.
     */
    @Override
    public final Object reset() {
        MarkableStream markableStream = (MarkableStream) this.target;
        markableStream.reset();
        return markableStream;
    }

    @Override
    public final void resetEditor() {
        EditCodeActivity editCodeActivity = (EditCodeActivity) this.target;
        String string = EditCodeActivity.EXTRA_ORIGINAL_SAVED;
        editCodeActivity.handleEditorFailure();
    }

    /**
     * Returns a new ContextBoundStore on every call, bound to the holder's context.
     */
    @Override
    public final Object get() {
        Context context = (Context) ((ContextHolder) this.target).context;
        return new ContextBoundStore(context);
    }

    @Override
    public final void onRefresh() {
        ((FolderFragment) this.target).reload(false);
    }

    /**
     * Cancels every pending callback on the handler, then finds this menu's entry and schedules a
     * CallbackRunnable for the entry after it, or null when it is last. The runnable fires 200 ms
     * later, tokened by the menu so removeCallbacks can cancel it; a menu not in the list
     * schedules nothing.
     */
    @Override
    public final void postCallback(MenuNode menuNode, MenuOptions menuOptions) {
        CallbackQueue callbackQueue = (CallbackQueue) this.target;
        Handler handler = callbackQueue.handler;
        handler.removeCallbacksAndMessages(null);
        ArrayList<QueuedCallback> arrayList = callbackQueue.items;
        int size = arrayList.size();
        int next = -1;
        for (int i = 0; i < size; ++i) {
            if (menuNode != arrayList.get(i).menu) continue;
            next = i + 1;
            break;
        }
        if (next == -1) {
            return;
        }
        QueuedCallback queuedCallback = next < arrayList.size() ? arrayList.get(next) : null;
        handler.postAtTime(new CallbackRunnable(this, queuedCallback, menuOptions, menuNode, (byte) 0), menuNode, SystemClock.uptimeMillis() + 200L);
    }

    /**
     * Uses the URI's last path segment as the video id, bound as a selection argument, and asks
     * the video thumbnail table for the _data column.
     */
    @Override
    public final Cursor queryThumbnail(Uri uri) {
        String string = uri.getLastPathSegment();
        String[] selectionArgs = {string};
        return ((ContentResolver) this.target).query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, PROJECTION, "kind = 1 AND video_id = ?", selectionArgs, null);
    }

    /**
     * Keeps reading until count bytes are in the buffer or the stream ends, since one read may
     * return fewer. End of stream with nothing read throws EndOfStreamException, a short read
     * returns the partial total, and count 0 returns 0 without reading.
     */
    @Override
    public final int readBytes(int count, byte[] buffer) throws IOException {
        int total = 0;
        int read = 0;
        for (; total < count; total += read) {
            read = ((InputStream) this.target).read(buffer, total, count - total);
            if (read == -1) {
                break;
            }
        }
        if (total == 0 && read == -1) {
            throw new EndOfStreamException();
        }
        return total;
    }

    @Override
    public final void onMenuChanged(MenuNode menuNode) {
        MenuCallback menuCallback = ((ActionMenuView) this.target).mMenuBuilderCallback;
        if (menuCallback != null) {
            menuCallback.onMenuChanged(menuNode);
        }
    }

    /**
     * Ignores results after the activity is destroyed. With fallback the editor is abandoned: the
     * pending snapshot and its timeout are dropped, the draft is persisted and the error dialog
     * shows with no action. Otherwise the dialog gets an ErrorDialogAction.
     */
    @Override
    public final void onSaveResult(int n, boolean fallback) {
        EditCodeActivity editCodeActivity = (EditCodeActivity) this.target;
        if (editCodeActivity.destroyed) {
            return;
        }
        if (fallback) {
            editCodeActivity.fallbackMode = true;
            editCodeActivity.editorLoaded = false;
            editCodeActivity.pendingSnapshotId = 0;
            editCodeActivity.snapshotCallback = null;
            editCodeActivity.mainHandler.removeCallbacks(editCodeActivity.snapshotTimeout);
            editCodeActivity.viewModel.persistDraft();
            editCodeActivity.syncEditorState();
            editCodeActivity.showErrorDialog(n, null);
            return;
        }
        editCodeActivity.showErrorDialog(n, new ErrorDialogAction(editCodeActivity, (byte) 2));
    }

    /**
     * Always returns true. For the root menu, when the action bar is present and the controller is
     * not destroyed, it first tells the window callback that the menu opened.
     */
    @Override
    public final boolean isBlocked(MenuNode menuNode) {
        ActionBarController actionBarController = (ActionBarController) this.target;
        if (menuNode == menuNode.getRootMenu() && actionBarController.hasActionBar) {
            Window.Callback callback = actionBarController.window.getCallback();
            if (callback != null && !actionBarController.destroyed) {
                callback.onMenuOpened(108, menuNode);
            }
        }
        return true;
    }

    /**
     * Returns the byte as 0 to 255 in a short, so callers such as readUnsignedShort can shift it
     * without sign extension; end of stream throws.
     */
    @Override
    public final short readByte() throws IOException {
        int n = ((InputStream) this.target).read();
        if (n != -1) {
            return (short) n;
        }
        throw new EndOfStreamException();
    }

    /**
     * Offers the item first to the toolbar's menu host helper, then to its click listener, which
     * routes it to the owner's window callback with feature id 0. Returns false when no listener
     * takes it.
     */
    @Override
    public final boolean onMenuItemSelected(MenuNode menuNode, MenuItem menuItem) {
        MenuPresenterHolder menuPresenterHolder = ((ActionMenuView) this.target).mOnMenuItemClickListener;
        if (menuPresenterHolder != null) {
            boolean handled = ((Toolbar) ((TaggedBridge) menuPresenterHolder).payload).mMenuHostHelper.onMenuItemSelected(menuItem);
            if (handled) return true;
            Toolbar toolbar = (Toolbar) ((TaggedBridge) menuPresenterHolder).payload;
            ToolbarCallbackHolder toolbarCallbackHolder = toolbar.mOnMenuItemClickListener;
            if (toolbarCallbackHolder != null) {
                ToolbarCallbackImpl toolbarCallbackImpl = (ToolbarCallbackImpl) ((QueryTextListener) toolbarCallbackHolder).delegate;
                return toolbarCallbackImpl.owner.windowCallback.onMenuItemSelected(0, menuItem);
            }
            return false;
        }
        return false;
    }

    /**
     * Does nothing until setReceiver has supplied an AnalyticsBridge. The event becomes a prefixed
     * JSON breadcrumb, stamped with milliseconds since the core's startTime and submitted to the
     * worker executor; a serialization failure only logs a warning.
     */
    @Override
    public final void logEvent(Bundle bundle, String string) {
        AnalyticsBridge analyticsBridge = (AnalyticsBridge) this.target;
        if (analyticsBridge != null) {
            try {
                String string2 = SourceAdapter.bundleToJson(bundle, string);
                String string3 = "$A$:" + string2;
                AnalyticsCore analyticsCore = analyticsBridge.core;
                analyticsCore.getClass();
                long l = System.currentTimeMillis() - analyticsCore.startTime;
                TaskSubmitter taskSubmitter = (TaskSubmitter) analyticsCore.executors.worker;
                taskSubmitter.submit(new BreadcrumbEvent(analyticsCore, l, string3));
            } catch (JSONException jSONException) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
            }
        }
    }

    @Override
    public final AssetLoader createAssetLoader(AssetManager assetManager, String string) {
        return new ResourceLoader(assetManager, string, (byte) 1);
    }

    /**
     * Keeps the insets only while the layout fits system windows. On a change it stores them and
     * draws only when a status bar foreground exists and the top inset is positive, then requests
     * layout; the original insets are always returned.
     */
    @Override
    public final WindowInsetsHolder onApplyWindowInsets(View view, WindowInsetsHolder windowInsetsHolder) {
        boolean willNotDraw;
        AppBarLayout appBarLayout = (AppBarLayout) this.target;
        WindowInsetsHolder newInsets;
        if (appBarLayout.getFitsSystemWindows()) {
            newInsets = windowInsetsHolder;
        } else {
            newInsets = null;
        }
        if (!Objects.equals(appBarLayout.lastInsets, newInsets)) {
            appBarLayout.lastInsets = newInsets;
            if (!(appBarLayout.statusBarForeground != null && appBarLayout.getTopInset() > 0)) {
                willNotDraw = true;
            } else {
                willNotDraw = false;
            }
            appBarLayout.setWillNotDraw(willNotDraw);
            appBarLayout.requestLayout();
        }
        return windowInsetsHolder;
    }

    /**
     * Skips up to l bytes and returns how many were actually skipped; a negative l skips nothing.
     * When skip makes no progress, one byte is read to tell a stall from end of stream, so the
     * loop cannot spin forever.
     */
    @Override
    public final long skip(long l) throws IOException {
        InputStream inputStream = (InputStream) this.target;
        if (l < 0L) {
            return 0L;
        }
        long remaining = l;
        while (remaining > 0L) {
            long skipped = inputStream.skip(remaining);
            if (skipped <= 0L) {
                if (inputStream.read() == -1) return l - remaining;
                skipped = 1L;
            }
            remaining -= skipped;
        }
        return l - remaining;
    }

    /**
     * Storing the bridge as target is what lets logEvent start forwarding events.
     */
    @Override
    public final void setReceiver(AnalyticsBridge analyticsBridge) {
        this.target = analyticsBridge;
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
        }
    }

    public OptionalValue getOptionalNullAlt(int n) {
        return null;
    }

    @Override
    public final LoaderFactory createLoader(LoaderRegistry loaderRegistry) {
        return new LoaderImpl((AssetManager) this.target, this, (byte) 0);
    }

    /**
     * Takes the byte at head and advances head, wrapping to 0 at the array's end. An empty ring
     * calls AppLogger.fail and returns 0 if that call returns.
     */
    public final byte readByteFromRing() {
        ByteRingBuffer byteRingBuffer = (ByteRingBuffer) this.target;
        if (byteRingBuffer.size() != 0) {
            byte[] buffer = byteRingBuffer.buffer;
            int index = byteRingBuffer.head;
            byte value = buffer[index];
            byteRingBuffer.head = ++index;
            if (index >= buffer.length) {
                byteRingBuffer.head = 0;
            }
            return value;
        }
        AppLogger.fail("The buffer is already empty");
        return 0;
    }

    /**
     * Appends at tail. When adding would leave no free slot, the array grows to (length - 1) * 2 +
     * 1 and the pending bytes move to the front in order. Example: a 9-byte array holding 8 bytes
     * becomes 17 bytes with them at 0..7, head 0, tail 8, and the new byte goes to index 8.
     */
    public final void writeByteToRing(byte value) {
        ByteRingBuffer byteRingBuffer = (ByteRingBuffer) this.target;
        int needed = byteRingBuffer.size() + 1;
        byte[] buffer = byteRingBuffer.buffer;
        if (needed >= buffer.length) {
            // Grow the ring and copy the pending bytes to the front of the new array
            buffer = new byte[(buffer.length - 1 << 1) + 1];
            int from = byteRingBuffer.head;
            int count = 0;
            while (from != byteRingBuffer.tail) {
                byte[] old = byteRingBuffer.buffer;
                buffer[count] = old[from];
                // Each old slot is zeroed as its byte is copied out.
                old[from] = 0;
                count++;
                from++;
                if (from == old.length) {
                    from = 0;
                }
            }
            byteRingBuffer.buffer = buffer;
            byteRingBuffer.head = 0;
            byteRingBuffer.tail = count;
        }
        int tail = byteRingBuffer.tail;
        buffer[tail] = value;
        byteRingBuffer.tail = tail + 1;
        // Tail wraps to 0 at the end of the array, matching how readByteFromRing wraps head.
        if (tail + 1 >= buffer.length) {
            byteRingBuffer.tail = 0;
        }
    }
}

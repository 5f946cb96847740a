/*
 * Holds the state of one Office document editing session and runs its loading, draft, save and
 * permission work off the main thread. Main-thread calls change fields and call notifyUpdate,
 * which bumps a LiveData counter so observers of updates() learn that something changed.
 * Background work is queued on a single-thread executor, so tasks run one at a time in the order
 * they were queued. Edits arrive as a JSON array, are kept as a string, and start a 400 ms delayed
 * saveTask; isDirty compares that string with the last saved one. The closed, discarded and
 * memoryReadOnly flags decide through isClosing whether the session still accepts work.
 */
package net.telrario.officereader.viewmodels;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.DocumentsContract;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.telrario.office.util.DocumentReadMemoryGuard;
import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.services.officeedit.OfficeEditorImageSupport;
import net.telrario.officereader.services.officeedit.OfficeProviderOriginalDocumentStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OfficeEditorTask;
import unnamed.EditorStateTask;
import unnamed.EditorSaveTask;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import unnamed.DraftStreamWriter;
import unnamed.JsMessage;
import unnamed.AppLogger;
import unnamed.EditorTask;
import unnamed.OrientationRestorer;
import unnamed.UiResultTask;
import unnamed.BaseViewModel;
import unnamed.EditorWorkTask;
import unnamed.OriginalAuthorizationTask;
import unnamed.TaggedRunnable;

public final class OfficeEditorViewModel extends BaseViewModel {
    /**
     * Values stored in error and read once through takeError; for example, authorizeOriginalWrite
     * sets ORIGINAL_ACCESS and saveCopy sets SAVE.
     */
    public static final int LOAD = 1, SAVE = 2, CONFLICT = 3, ORIGINAL_ACCESS = 4, EMPTY_PRESENTATION = 5;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Because there is one worker thread, queued work keeps its order: in requestSheet, the draft
     * write queued by persist runs before the sheet load queued right after it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final DocumentReadMemoryGuard memoryGuard = new DocumentReadMemoryGuard();
    /**
     * Starts at 0 and goes up by one on each notifyUpdate. It uses setValue, so notifyUpdate must
     * run on the main thread.
     */
    public final MutableLiveData<Integer> updateCounter = new MutableLiveData<>(0);
    public Context appContext;
    public File file, draftFile, tempFile;
    public String token;
    /**
     * Volatile, so a value written on one thread is seen by another.
     */
    public volatile OfficeEditorDocumentStore.LoadedDocument loadedDocument;
    /** SHA-256 of what the last local save wrote; null until then (the opened document's digest stands). */
    public volatile byte[] savedFileDigest;
    public Uri sourceProviderUri;
    public OfficeProviderOriginalDocumentStore.Baseline baseline;
    public JSONObject description;
    public int sheetSerial;
    public boolean sheetLoading;
    public String groupId = "";
    public int originalAuthorizationSerial;
    public OfficeEditorDocumentStore.LoadedDocument pendingDocument;
    public boolean firstSlide;
    public boolean saveAsCopyMode;
    public boolean originalWriteAllowed;
    public boolean authorizingOriginal;
    public boolean opened;
    public boolean pending;
    public boolean saving;
    public volatile boolean closed;
    public volatile boolean discarded;
    public volatile boolean memoryReadOnly;
    public boolean memorySourceBlocked;
    public boolean lastSaveCopy;
    public boolean forceDirty;
    /**
     * Serialized JSON edit arrays. Dirtiness is a plain string comparison, so an equal array
     * written with a different key order still counts as changed.
     */
    public String edits = "[]";
    public String savedEdits = "[]";
    public String selected = "";
    public int saveSerial;
    public int scroll;
    public int scrollLeft;
    public int group;
    public boolean savedOriginal;
    public boolean savedProviderOriginal;
    public boolean savedCopy;
    public String selectionId = "";
    public int selectionStart;
    public int selectionEnd;
    public String selectionDirection = "none";
    public boolean selectionFocused;
    /**
     * Zero means no pending error.
     */
    public byte error;

    /**
     * Runs once per instance. Later calls, or calls after the session started closing, return at
     * once.
     */
    public void open(Context context, String drafts, String requestedToken) {
        if (opened || isClosing()) return;
        opened = true;
        file = drafts == null ? null : new File(drafts);
        appContext = context.getApplicationContext();
        // The token must be exactly 36 characters of lowercase hex digits and hyphens. An
        // uppercase UUID fails the pattern and is replaced by a new random one.
        boolean official = requestedToken != null && requestedToken.matches("[a-f0-9-]{36}");
        token = official ? requestedToken : UUID.randomUUID().toString();
        // A stored group id goes to the task only in the form "s" plus digits: "s3" passes, while
        // "" or "sheet1" pass null.
        executor.execute(new EditorTask(this, appContext, official, drafts, groupId.matches("s[0-9]+") ? groupId : null, (byte) 1));
    }

    /**
     * Queues a final draft write only when there are unsaved edits and a draft file exists. It
     * then drops the document and sets memoryReadOnly, which makes isClosing true, so later calls
     * return early.
     */
    public final void closeDocument() {
        if (isClosing()) return;
        saving = false;
        sheetLoading = false;
        if (isDirty() && draftFile != null) {
            // Copies edits and the target file into locals so the queued task writes the values as
            // they were at close time.
            String draftEdits = edits;
            // Uses the same two draft shapes that parseDraft accepts.
            String draftWrapper = firstSlide ? "{\"firstSlide\":true,\"edits\":" + draftEdits + '}' : draftEdits;
            File targetFile = draftFile;
            executor.execute(new EditorWorkTask(this, targetFile, draftWrapper, (byte) 0x1A));
        }
        loadedDocument = null; description = null; memoryReadOnly = true;
        notifyUpdate();
    }

    public boolean canOpenMemoryReadOnlySource() { return !memorySourceBlocked; }
    public boolean hasSavedOriginal() { return savedOriginal; }
    public boolean hasSavedProviderOriginal() { return savedProviderOriginal; }
    public boolean hasSavedCopy() { return savedCopy; }
    public int getOriginalAuthorizationSerial() { return originalAuthorizationSerial; }
    public boolean isReady() { return !memoryReadOnly && loadedDocument != null && description != null; }
    public boolean isSaving() { return saving; }
    public boolean isSheetLoading() { return sheetLoading; }
    public String getKind() {
        if (loadedDocument != null) return loadedDocument.getKind();
        OfficeEditorDocumentStore.LoadedDocument loaded = pendingDocument;
        return loaded != null ? loaded.getKind() : "word";
    }

    public Uri getSourceProviderUri() { return sourceProviderUri; }
    /**
     * Switches to copy mode in three cases: the document is copy-only; there is no baseline and
     * the local file is not writable; or there is a baseline and the provider URI lacks read and
     * write grants. Nothing here ever sets the flag back to false.
     */
    public void refreshSaveMode() {
        if (isReady() && !saveAsCopyMode && (loadedDocument.isCopyOnly()
                || (baseline == null ? !isOriginalWritable() : !hasUriPermission(appContext, sourceProviderUri)))) {
            saveAsCopyMode = true;
            notifyUpdate();
        }
    }
    public boolean isDirty() { return forceDirty || !edits.equals(savedEdits); }
    public boolean isCopyOnly() { return saveAsCopyMode || loadedDocument != null && loadedDocument.isCopyOnly(); }
    /**
     * Offered only when copy mode came from refreshSaveMode and not from the document itself,
     * since !loadedDocument.isCopyOnly() is required.
     */
    public boolean canRequestOriginalWritePermission() { return isReady() && originalWriteAllowed && isCopyOnly() && !loadedDocument.isCopyOnly() && !saving && !authorizingOriginal && sourceProviderUri != null; }
    public boolean isAuthorizingOriginal() { return authorizingOriginal; }
    public boolean wasLastSaveCopy() { return lastSaveCopy; }
    /**
     * Builds a new array on each call. A string that does not parse yields an empty array.
     */
    public JSONArray getEdits() { try { return new JSONArray(edits); } catch (Exception ignored) { return new JSONArray(); } }
    public JSONObject getDescription() { return description; }
    public int getScroll() { return scroll; }
    public int getScrollLeft() { return scrollLeft; }
    public String getSelected() { return selected; }
    /**
     * Lazy-sheet documents use activeSheetId, then comes the stored groupId. Otherwise it takes
     * the id at index group, from "sheets" for Excel or "slides" for other kinds. Example: Excel,
     * groupId "", group 2, three sheets gives the third sheet's id. A missing entry gives "word".
     */
    public String getGroupId() {
        if (description != null && description.optBoolean("lazySheets")) return description.optString("activeSheetId");
        if (!groupId.isEmpty()) return groupId;
        JSONArray groups = description == null ? null : description.optJSONArray("excel".equals(getKind()) ? "sheets" : "slides");
        return groups != null && groups.optJSONObject(group) != null ? groups.optJSONObject(group).optString("id") : "word";
    }
    public int getGroup() { return group; }
    public int getSaveSerial() { return saveSerial; }
    public int getSheetSerial() { return sheetSerial; }
    public OfficeEditorImageSupport.Media image(String src) throws IOException { return loadedDocument == null ? null : loadedDocument.image(src); }
    public boolean isMemoryReadOnly() { return memoryReadOnly; }
    public int takeError() { int result = error; error = 0; return result; }
    public String getToken() { return token; }
    public String getFileName() { return file == null ? "document.docx" : file.getName(); }
    public String getCopyFileName() { return loadedDocument == null ? getFileName() : loadedDocument.suggestCopyFileName(getFileName()); }
    /**
     * Accepts only a lazy-sheet document, an id different from the current one, and a sheet with
     * that id that is not hidden.
     */
    public boolean requestSheet(String nextGroupId) {
        if (!isReady() || memoryReadOnly || sheetLoading || saving || isClosing() || nextGroupId == null || !description.optBoolean("lazySheets") || nextGroupId.equals(getGroupId())) return false;
        JSONArray sheets = description.optJSONArray("sheets");
        boolean visible = false;
        for (int i = 0; sheets != null && i < sheets.length(); i++) {
            JSONObject sheet = sheets.optJSONObject(i);
            if (sheet != null && nextGroupId.equals(sheet.optString("id")) && !sheet.optBoolean("hidden")) { visible = true; break; }
        }
        if (!visible) return false;
        // persist runs before description is cleared, because persist requires isReady. While
        // description is null, isReady is false, which blocks change, saves and further sheet
        // requests.
        persist(); sheetLoading = true; description = null;
        notifyUpdate();
        OfficeEditorDocumentStore.LoadedDocument document = loadedDocument;
        executor.execute(new EditorWorkTask(this, document, nextGroupId, (byte) 0x1B));
        return true;
    }

    /**
     * Negative scroll and group values are clamped to 0.
     */
    public void position(String selectedText, int scrollY, int group) {
        setSelectedText(selectedText); scroll = Math.max(0, scrollY); this.group = Math.max(0, group);
    }

    public void horizontalPosition(int value) {
        scrollLeft = Math.max(0, value);
    }

    public void position(String selectedText, int scrollY, String nextGroupId) {
        // A null id is stored as "", so getGroupId falls back to the description.
        setSelectedText(selectedText); scroll = Math.max(0, scrollY); groupId = nextGroupId == null ? "" : nextGroupId;
    }

    public JSONObject getSelection() {
        try { return new JSONObject().put("id", selectionId).put("start", selectionStart).put("end", selectionEnd)
                .put("direction", selectionDirection).put("focused", selectionFocused); }
        catch (JSONException ignored) { return new JSONObject(); }
    }

    /**
     * Takes a selection from the bridge only if its id equals the current selected text and every
     * field has the expected type. Any failed check leaves the old selection untouched.
     */
    public void selection(JSONObject bridge) {
        if (bridge == null) return;
        Object id = bridge.opt("id"); Object start = bridge.opt("start"); Object end = bridge.opt("end");
        Object focused = bridge.opt("focused"); Object direction = bridge.opt("direction");
        if (!(id instanceof String) || !selected.equals(id) || !(start instanceof Number)
                || !(end instanceof Number) || !(direction instanceof String) || !(focused instanceof Boolean)) return;
        double nativeStart = ((Number) start).doubleValue(), nativeEnd = ((Number) end).doubleValue();
        // Offsets must be whole, non-negative numbers with end at least start and within int
        // range. Example: start 3.0 and end 7.0 are stored as 3 and 7, while start 2.5 is
        // rejected.
        if (!Double.isFinite(nativeStart) || !Double.isFinite(nativeEnd) || nativeStart < 0 || nativeEnd < nativeStart
                || nativeEnd > Integer.MAX_VALUE || nativeStart != Math.rint(nativeStart) || nativeEnd != Math.rint(nativeEnd)
                || !("none".equals(direction) || "forward".equals(direction) || "backward".equals(direction))) return;
        selectionId = (String) id; selectionStart = (int) nativeStart; selectionEnd = (int) nativeEnd;
        selectionDirection = (String) direction; selectionFocused = (Boolean) focused;
    }

    public boolean change(JSONArray nextEdits) {
        // Caps the edit list at 100,000 entries and refuses any change while saving, authorizing,
        // not ready or closed.
        if (!isReady() || saving || authorizingOriginal || closed || nextEdits == null || nextEdits.length() > 100_000) return false;
        String encoded = nextEdits.toString();
        if (encoded.length() > 8_388_608) return false;
        // Removing the pending saveTask before posting it again means only the last change in any
        // 400 ms burst triggers it.
        edits = encoded; mainHandler.removeCallbacks(saveTask); mainHandler.postDelayed(saveTask, 400);
        notifyUpdate();
        return true;
    }

    /**
     * Queues a draft write of the current edits, wrapped when firstSlide is set. It does nothing
     * while a save is running or after discard or close.
     */
    public void persist() {
        if (isReady() && !discarded && !closed && !saving) {
            String current = edits;
            String wrapper = firstSlide ? "{\"firstSlide\":true,\"edits\":" + current + '}' : current;
            File targetFile = draftFile;
            executor.execute(new EditorWorkTask(this, targetFile, wrapper, (byte) 0x1A)); }
    }

    public LiveData<Integer> updates() { return updateCounter; }

    public final boolean isOriginalWritable() {
        // The parent folder must also be writable. A SecurityException counts as not writable.
        try { return file != null && file.isFile() && file.canWrite() && file.getParentFile() != null && file.getParentFile().canWrite(); }
        catch (SecurityException exception) { return false; }
    }

    public void authorizeOriginalWrite(Uri uri, int grantedFlags) {
        if (closed || !canRequestOriginalWritePermission()) return;
        int requiredFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Requires a content URI, both read and write bits in grantedFlags, and a grant the app
        // actually holds. Example: read-only flags end with ORIGINAL_ACCESS.
        if (uri == null || !"content".equalsIgnoreCase(uri.getScheme()) || (grantedFlags & requiredFlags) != requiredFlags
                || !hasUriPermission(appContext, uri)) {
            error = ORIGINAL_ACCESS;
            notifyUpdate();
            return;
        }
        Uri sourceUri = sourceProviderUri;
        OfficeEditorDocumentStore.LoadedDocument source = loadedDocument;
        // While this flag is set, change, saveOriginal, saveCopy and createFirstSlide all refuse
        // to run.
        authorizingOriginal = true;
        notifyUpdate();
        executor.execute(new OriginalAuthorizationTask(this, sourceUri, uri, source, grantedFlags, (byte) 4));
    }

    public static boolean hasUriPermission(Context context, Uri uri) {
        try {
            // Checks read and write together for this process. A RuntimeException from the check
            // is reported as no permission.
            return context != null && uri != null && context.checkUriPermission(uri, Process.myPid(), Process.myUid(),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException ignored) { return false; }
    }

    public static byte[] readBytes(File source) throws IOException {
        long length = source.length();
        // Refuses files larger than 8,388,608 bytes before allocating the buffer. readFully throws
        // if the file shrank while it was read.
        if (length > 8_388_608L || length > Integer.MAX_VALUE) throw new IOException();
        try (DataInputStream stream = new DataInputStream(new FileInputStream(source))) {
            byte[] bytes = new byte[(int) length];
            stream.readFully(bytes);
            // The file grew while it was being read.
            if (stream.read() != -1) throw new IOException();
            return bytes;
        }
    }

    // A draft is either a plain edit array or {"firstSlide":true,"edits":[...]}.
    public static JsMessage parseDraft(String draft) throws IOException, JSONException {
        // The array form means firstSlide is false.
        if (draft.trim().startsWith("[")) return new JsMessage(new JSONArray(draft).toString(), false);
        JSONObject wrapper = new JSONObject(draft);
        // The object form must have exactly these two keys, with firstSlide true.
        // {"firstSlide":false,"edits":[]} is rejected.
        if (wrapper.length() != 2 || !Boolean.TRUE.equals(wrapper.opt("firstSlide"))
                || !(wrapper.opt("edits") instanceof JSONArray)) throw new IOException();
        return new JsMessage(wrapper.getJSONArray("edits").toString(), true);
    }

    // Writes to a synced temp file in the same folder, then moves it over the target.
    public static void writeAtomically(File target, DraftStreamWriter writer) throws IOException {
        // The temp file is created in the target's own folder, because an atomic move cannot cross
        // file systems.
        Path temp = Files.createTempFile(target.toPath().getParent(), ".office-draft-", ".tmp");
        try {
            try (FileOutputStream stream = new FileOutputStream(temp.toFile())) {
                writer.writeTo(stream);
                // Syncs before the move so the renamed file already has its content on disk.
                stream.getFD().sync();
            }
            Files.move(temp, target.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move the temp path is gone and this does nothing. On failure it
            // removes the leftover file.
            Files.deleteIfExists(temp);
        }
    }

    /**
     * A pending document is one that is held while the editor is not yet ready.
     */
    public boolean canCreateFirstSlide() {
        return pendingDocument != null && !isReady() && !saving && !authorizingOriginal && !closed;
    }

    public void createFirstSlide() {
        if (!canCreateFirstSlide()) return;
        OfficeEditorDocumentStore.LoadedDocument document = pendingDocument;
        // Setting saving blocks edits, saves and further calls until the task finishes.
        saving = true; error = 0;
        notifyUpdate();
        executor.execute(new UiResultTask(this, document, (byte) 0x1D));
    }

    /**
     * Queued behind any earlier work, so it runs after a load queued by open.
     */
    public void prepareInitialization(JSONObject bridge, Consumer<String> callback) {
        if (isClosing()) return;
        executor.execute(new EditorWorkTask(this, bridge, callback, (byte) 0x1C));
    }

    /**
     * Including memoryReadOnly means that once closeDocument has run, the session counts as
     * closing.
     */
    public final boolean isClosing() { return closed || discarded || memoryReadOnly; }
    /**
     * Null is treated as "". Changing the selected text resets the stored selection, because
     * selection only accepts offsets whose id matches the selected text.
     */
    public final void setSelectedText(String text) {
        text = text == null ? "" : text;
        if (!text.equals(selected)) {
            selectionId = ""; selectionStart = 0; selectionEnd = 0;
            selectionDirection = "none"; selectionFocused = false;
        }
        selected = text;
    }
    /**
     * Treats a null counter value as 0, so the first update yields 1.
     */
    public final void notifyUpdate() { updateCounter.setValue(updateCounter.getValue() == null ? 1 : updateCounter.getValue() + 1); }

    public final void handleFailure(Throwable failure) {
        // For documents over the memory limit, any failure posts a main-thread task. Otherwise
        // unchecked failures are rethrown and checked ones are logged.
        if (isTooLargeForMemory()) mainHandler.post(new OfficeEditorTask(this, (byte) 4));
        else if (failure instanceof Error) throw (Error) failure;
        else if (failure instanceof RuntimeException) throw (RuntimeException) failure;
        else {
            AppLogger.logThrowable(failure); }
    }

    public final boolean isTooLargeForMemory() {
        // Judged from the file name alone. The limit is 48 × 1,048,576 = 50,331,648 bytes.
        return file != null && OfficeEditorDocumentStore.maxWorkingBytesForPath(file.getName()) > 48L * 1_048_576;
    }

    public final void checkSourceReadable() {
        // Starts as inaccessible so that a SecurityException leaves the source marked unavailable.
        boolean inaccessible = true;
        try { inaccessible = file == null || !file.isFile() || !file.canRead(); } catch (SecurityException ignored) {}
        boolean unavailable = inaccessible;
        mainHandler.post(new EditorStateTask(this, unavailable, (byte) 1));
    }

    public void onExcelRendererMemoryLoss() {
        // During a save the task goes on the executor, so it runs after the queued save. Otherwise
        // the document is closed at once.
        if (isClosing()) return; if (saving) { executor.execute(new OfficeEditorTask(this, (byte) 7)); }
        else closeDocument();
    }

    public void saveOriginal() {
        // Runs first so that lost write access switches to copy mode, and the isCopyOnly check
        // below then stops the save.
        refreshSaveMode();
        if (!isReady() || saving || authorizingOriginal || isCopyOnly() || closed) return;
        // Cancels the pending debounced saveTask, then captures edits, document, group and
        // baseline for the save task.
        mainHandler.removeCallbacks(saveTask);
        saving = true; notifyUpdate();
        String json = edits; OfficeEditorDocumentStore.LoadedDocument document = loadedDocument;
        String nextGroup = getGroupId();
        OfficeProviderOriginalDocumentStore.Baseline expected = baseline;
        executor.execute(new EditorSaveTask(this, expected, document, json, nextGroup, (byte) 0x0B));
    }

    public void saveCopy(Context context, Uri uri) {
        if (!isReady() || saving || authorizingOriginal || closed || uri == null) return;
        boolean aliasesOriginal = false;
        // Treats the destination as the original if the normalized URIs match, or if both share an
        // authority and a document id. Non-document URIs make getDocumentId throw, and that case
        // is not counted as an alias.
        if ("content".equalsIgnoreCase(uri.getScheme()) && sourceProviderUri != null) {
            if (sourceProviderUri.normalizeScheme().equals(uri.normalizeScheme())) aliasesOriginal = true;
            else if (Objects.equals(sourceProviderUri.getAuthority(), uri.getAuthority())) {
                try {
                    aliasesOriginal = DocumentsContract.getDocumentId(sourceProviderUri)
                            .equals(DocumentsContract.getDocumentId(uri));
                } catch (IllegalArgumentException ignored) {}
            }
        }
        // Aliases of the source and non-content destinations both end with the SAVE error.
        if (aliasesOriginal || !"content".equalsIgnoreCase(uri.getScheme())) {
            error = SAVE; notifyUpdate();
            return;
        }
        Context applicationContext = context.getApplicationContext();
        String json = edits; OfficeEditorDocumentStore.LoadedDocument document = loadedDocument;
        saving = true; notifyUpdate();
        executor.execute(new EditorSaveTask(this, document, json, applicationContext, uri, (byte) 0x0A));
    }

    public void discard() {
        if (isClosing() || memoryReadOnly) return;
        // Computed before discarded is set, while isReady still reflects the loaded state.
        boolean retryLoad = !isReady();
        discarded = true;
        mainHandler.removeCallbacks(saveTask);
        executor.execute(new EditorStateTask(this, retryLoad, (byte) 2));
    }

    @Override public void onCleared() {
        // Set first so that calls arriving during teardown return early. After shutdown, tasks
        // already queued still run, but new execute calls are rejected.
        closed = true;
        mainHandler.removeCallbacks(saveTask);
        executor.shutdown();
    }

    /**
     * The same instance is posted and removed, so removeCallbacks finds it by identity. Field
     * initializers run in declaration order during construction.
     */
    public final OfficeEditorTask saveTask = new OfficeEditorTask(this, (byte) 0);

}

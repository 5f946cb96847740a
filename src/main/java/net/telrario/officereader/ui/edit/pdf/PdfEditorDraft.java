/*
 * add, undo and redo move marks between the visible list and a redo stack, and isDirty compares
 * the visible list with a snapshot taken at the last save. toJson and fromJson carry the marks,
 * the view, the selected page and how many marks were saved; the redo history is not written, so a
 * restored draft has none. Journal files are named by a token that journalFile checks before any
 * read or write, readJournal gives null when none exists, and writeJournal replaces the whole file
 * each time.
 */
package net.telrario.officereader.ui.edit.pdf;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The PDF editor's unsaved work: the marks in the order they were made, with an undo/redo history,
 * the selected page and the view (zoom and centre). It is kept in a journal file in the cache under
 * a random token, so an editing session survives the process being stopped.
 */
public final class PdfEditorDraft {
    /**
     * Subfolder of the given cache directory that holds every journal.
     */
    static final String JOURNAL_DIR = "pdf_editor_journal";
    static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The visible marks, oldest first; undo takes from the end.
     */
    private final ArrayList<PdfEditorMark> marks = new ArrayList<>();
    /**
     * The last element is the most recently undone mark, so redo brings marks back in reverse
     * order of undoing.
     */
    private final ArrayList<PdfEditorMark> redoStack = new ArrayList<>();
    /**
     * The marks as they were at the last save.
     */
    private final ArrayList<PdfEditorMark> savedMarks = new ArrayList<>();
    private int selectedPage;
    private float zoom = 1f;
    private float centerX = 0.5f;
    private float centerY = 0.5f;

    public List<PdfEditorMark> getMarks() {
        return Collections.unmodifiableList(marks);
    }

    // A new mark drops the redo history.
    public void add(PdfEditorMark mark) {
        marks.add(mark);
        redoStack.clear();
    }

    public boolean canUndo() {
        // Undo can go back past the saved state; the draft then becomes dirty.
        return !marks.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public boolean undo() {
        if (marks.isEmpty()) {
            return false;
        }
        // With marks [A, B], undo leaves [A] and a redo stack of [B]; redo restores [A, B].
        redoStack.add(marks.remove(marks.size() - 1));
        return true;
    }

    public boolean redo() {
        if (redoStack.isEmpty()) {
            return false;
        }
        marks.add(redoStack.remove(redoStack.size() - 1));
        return true;
    }

    // There is something to save: the marks differ from the last saved ones.
    public boolean isDirty() {
        // PdfEditorMark does not override equals, so marks match only when they are the same
        // objects; undoing a mark and redoing it restores a clean state, while an equal new mark
        // does not.
        return !marks.equals(savedMarks);
    }

    /**
     * The list is copied, so later changes to the argument do not affect the snapshot.
     */
    public void markSaved(List<PdfEditorMark> saved) {
        savedMarks.clear();
        savedMarks.addAll(saved);
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public void setSelectedPage(int page) {
        // Negative pages become 0; there is no upper limit here.
        selectedPage = Math.max(0, page);
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        // NaN, infinite, zero and negative values are ignored and the previous zoom stays.
        if (Float.isFinite(zoom) && zoom > 0f) {
            this.zoom = zoom;
        }
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    // The view's centre as fractions of the page (0 to 1).
    public void setCenter(float x, float y) {
        if (Float.isFinite(x) && Float.isFinite(y)) {
            // Non-finite input is ignored and the rest is clamped: 1.3 becomes 1 and -0.2 becomes
            // 0.
            centerX = Math.max(0f, Math.min(1f, x));
            centerY = Math.max(0f, Math.min(1f, y));
        }
    }

    // 32 lowercase hex digits.
    public static String newJournalToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder(32);
        for (byte b : bytes) {
            // Masking with 0xFF keeps negative bytes two digits long: byte -1 becomes 255, giving
            // "ff" rather than "ffffffff".
            token.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
        }
        return token.toString();
    }

    static File journalFile(File cacheDir, String token) {
        // The token must be exactly 32 lowercase hex digits, so the file is always the token plus
        // ".json" directly inside the journal folder.
        if (token == null || !token.matches("[0-9a-f]{32}")) {
            throw new IllegalArgumentException("Invalid journal token");
        }
        return new File(new File(cacheDir, JOURNAL_DIR), token + ".json");
    }

    // Written to a temporary file and moved over the journal, so a crash leaves the old or the new journal whole.
    public void writeJournal(File cacheDir, String token) throws IOException {
        File file = journalFile(cacheDir, token);
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create the journal folder");
        }
        byte[] content;
        try {
            content = toJson().toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException("Cannot encode the journal", e);
        }
        // The temporary file sits in the same folder as the journal, because an atomic move across
        // file stores throws AtomicMoveNotSupportedException.
        File temp = new File(dir, token + ".tmp");
        Files.write(temp.toPath(), content);
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    // Null when no journal was written under the token.
    public static PdfEditorDraft readJournal(File cacheDir, String token) throws IOException {
        File file = journalFile(cacheDir, token);
        if (!file.isFile()) {
            return null;
        }
        try {
            return fromJson(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Damaged journal", e);
        }
    }

    public static void deleteJournal(File cacheDir, String token) {
        // Unlike journalFile, a null or malformed token does nothing here instead of throwing.
        if (token != null && token.matches("[0-9a-f]{32}")) {
            File file = journalFile(cacheDir, token);
            if (file.exists() && !file.delete()) {
                // If the delete fails, the file is scheduled for deletion when the process ends.
                file.deleteOnExit();
            }
        }
    }

    JSONObject toJson() throws JSONException {
        JSONArray list = new JSONArray();
        for (PdfEditorMark mark : marks) {
            JSONArray points = new JSONArray();
            for (float point : mark.getPoints()) {
                points.put((double) point);
            }
            list.put(new JSONObject()
                    .put("type", mark.getType())
                    .put("page", mark.getPageIndex())
                    .put("points", points)
                    .put("color", mark.getColor())
                    .put("stroke", (double) mark.getStrokeWidthPoints())
                    .put("fontSize", (double) mark.getFontSizePoints())
                    .put("text", mark.getText()));
        }
        return new JSONObject()
                .put("page", selectedPage)
                .put("zoom", (double) zoom)
                .put("centerX", (double) centerX)
                .put("centerY", (double) centerY)
                .put("saved", marks.size() >= savedMarks.size() && marks.subList(0, savedMarks.size()).equals(savedMarks) ? savedMarks.size() : -1)
                .put("marks", list);
    }

    /**
     * Missing keys throw JSONException; each mark goes through the PdfEditorMark constructor, so
     * invalid values throw IllegalArgumentException.
     */
    static PdfEditorDraft fromJson(JSONObject json) throws JSONException {
        PdfEditorDraft draft = new PdfEditorDraft();
        draft.setSelectedPage(json.getInt("page"));
        draft.setZoom((float) json.getDouble("zoom"));
        draft.setCenter((float) json.getDouble("centerX"), (float) json.getDouble("centerY"));
        JSONArray list = json.getJSONArray("marks");
        for (int i = 0; i < list.length(); i++) {
            JSONObject mark = list.getJSONObject(i);
            JSONArray pointList = mark.getJSONArray("points");
            float[] points = new float[pointList.length()];
            for (int p = 0; p < points.length; p++) {
                points[p] = (float) pointList.getDouble(p);
            }
            draft.marks.add(new PdfEditorMark(mark.getInt("type"), mark.getInt("page"), points, mark.getInt("color"),
                    (float) mark.getDouble("stroke"), (float) mark.getDouble("fontSize"), mark.getString("text")));
        }
        // A missing "saved" counts as 0, so a restored draft with any marks is dirty; a count
        // above the number of marks is capped.
        int saved = json.optInt("saved", 0);
        // -1: the saved marks are no longer among these, so the draft stays dirty (null matches no mark).
        draft.savedMarks.addAll(saved >= 0 ? draft.marks.subList(0, Math.min(saved, draft.marks.size())) : Collections.singletonList(null));
        return draft;
    }
}

// Orientation locks for the viewers' sheets and searches (OrientationUtil's), and the story preview of a legacy Word document.
package unnamed;

import android.content.Context;

import com.ralderen.utils.OrientationUtil;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Range;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class OfficeDocumentJson extends OrientationUtil {
    /**
     * Longest text kept per story; anything longer is cut to its first 160 characters.
     */
    static final int PREVIEW_LENGTH = 160;

    private OfficeDocumentJson() {
    }

    /**
     * This and the next three methods all call the same inherited lock or unlock and differ only
     * in name.
     */
    public static void lockOrientationFor(Context context) {
        lock(context);
    }

    public static void unlockOrientationFor(Context context) {
        unlock(context);
    }

    public static void lockReadingOrientation(Context context) {
        lock(context);
    }

    public static void onSearchOpened(Context context) {
        lock(context);
    }

    // The start of each non-main story (headers, footnotes, endnotes, comments, text boxes); null when all are empty.
    public static JSONObject storyPreview(Map<Integer, byte[]> fibEntries, HWPFDocument document) throws JSONException {
        // Example: a document whose only non-empty story is its footnotes yields an object with a
        // single "footnotes" key.
        JSONObject preview = new JSONObject();
        put(preview, "headers", document.getHeaderStoryRange());
        put(preview, "footnotes", document.getFootnoteRange());
        put(preview, "endnotes", document.getEndnoteRange());
        put(preview, "comments", document.getCommentsRange());
        put(preview, "textboxes", document.getMainTextboxRange());
        // An object with no keys becomes null, so callers test for absence, not for emptiness.
        return preview.length() == 0 ? null : preview;
    }

    /**
     * Skips a missing range and a story whose text is blank after trimming.
     */
    private static void put(JSONObject preview, String key, Range range) throws JSONException {
        if (range == null) {
            return;
        }
        // Word marks paragraphs with carriage returns; they become newlines before the text is
        // trimmed.
        String text = range.text().replace('\r', '\n').trim();
        if (!text.isEmpty()) {
            // Example: a 200-character story keeps characters 0 to 159, while a story of exactly
            // 160 characters is kept whole.
            preview.put(key, text.length() > PREVIEW_LENGTH ? text.substring(0, PREVIEW_LENGTH) : text);
        }
    }
}

/*
 * Turns a Word binary document, read through Apache POI HWPF together with raw table bytes keyed
 * by integer id, into JSON that lists note and comment references and the header and footer text
 * of each section; it also pins or releases an activity's screen orientation. buildDocumentJson
 * splits the document text into consecutive stories and runs collectNoteReferences three times
 * into one shared list. It then builds the references array from that list and the sections array
 * from the header story. Every piece of text goes through extractText, which charges its length
 * against one ViewThemeHelper budget shared by the whole run. Malformed tables make a step return
 * early, a RuntimeException turns the whole result into null, and DocumentMemoryGuardException is
 * passed on.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;

import net.telrario.office.util.DocumentMemoryGuardException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.SEPX;
import org.apache.poi.hwpf.model.SubdocumentType;
import org.apache.poi.hwpf.model.types.CHPAbstractType;
import org.apache.poi.hwpf.model.types.SEPAbstractType;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Range;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract and holding only static members, so it is used by class name rather than through
 * instances.
 */
public abstract class ActivityHelper {

    // JSON keys of the six header/footer stories of a section, in table order
    public static final String[] headerFooterKeys = {"evenHeader", "oddHeader", "evenFooter", "oddFooter", "firstHeader", "firstFooter"};

    /**
     * Appends one NoteReference to out for each usable note of one kind. refs must hold n+1 ints
     * followed by n items of txOff bytes, so its length is 4 + n*(txOff+4); only its first n ints,
     * the reference positions in the main text, are read. Entries i and i+1 of pos bound note i
     * relative to note.start. Example: txOff 2 and a 16-byte refs give n = 12/6 = 2, so pos must
     * be 12 or 16 bytes long.
     */
    public static void collectNoteReferences(HWPFDocument doc, String text, int docLen, SubdocumentRange note, LinkedHashMap<Integer, byte[]> streams, int refsId, int posId, int txOff, char referenceMark, String kind, ArrayList<NoteReference> out, ViewThemeHelper budget) {
        byte[] refs = streams.get(refsId);
        byte[] pos = streams.get(posId);
        // Nothing to do without notes of this kind or with malformed tables
        int len = note.length, start = note.start;
        // refs.length >= txOff+8 guarantees at least one note, and the modulo test rejects tables
        // that do not split into whole entries.
        if (len == 0 || refs == null || refs.length < txOff + 8 || (refs.length - 4) % (txOff + 4) != 0 || pos == null) return;
        int n = (refs.length - 4) / (txOff + 4);
        // More than 256 notes, a pos table that is neither n+1 nor n+2 ints long, or a first
        // boundary other than 0 drops this kind entirely.
        if (n > 256 || (pos.length != (n + 1) << 2 && pos.length != (n + 2) << 2) || readIntAt(0, pos) != 0) return;
        // Validate the whole list before extracting any text; at most 256 notes are kept
        int lastRef = -1, lastPos = 0;
        for (int i = 0; i < n; i++) {
            int ref = readIntAt(i, refs), q = readIntAt(i + 1, pos);
            // A single bad entry aborts the kind. Reference positions must strictly increase, stay
            // inside the main text and point at referenceMark. Each note must end after the
            // previous one, inside the story, on a '\r'.
            if (ref <= lastRef || ref >= docLen || text.charAt(ref) != referenceMark || q <= lastPos || q > len
                    || text.charAt(start + q - 1) != '\r') return;
            lastRef = ref;
            lastPos = q;
        }
        // When pos carries the extra trailing int, it too must lie past the last note end and
        // within the story; its value is not used otherwise.
        if (pos.length == (n + 2) << 2 && (readIntAt(n + 1, pos) <= lastPos || readIntAt(n + 1, pos) > len)) return;
        // out is shared by all three calls from buildDocumentJson, so the 256 cap counts notes of
        // every kind together and can cut later kinds short.
        for (int i = 0; i < n && out.size() < 256; i++) {
            String noteText = extractText(doc, text, start + readIntAt(i, pos), start + readIntAt(i + 1, pos), budget);
            // A note whose text cannot be extracted, or is empty after trimming, is skipped. Later
            // notes still number by their index, so the numbers can have gaps.
            if (noteText == null || noteText.isEmpty()) continue;
            String number;
            if ("endnote".equals(kind)) {
                // Endnotes are numbered with lower-case roman numerals
                int v = i + 1;
                // Greedy conversion from the largest value down. Example: the 14th note gives v =
                // 14, which takes x (leaving 4) and then iv, giving xiv. With at most 256 notes, c
                // is the largest symbol needed.
                int[] arabic = {100, 90, 50, 40, 10, 9, 5, 4, 1};
                String[] roman = {"c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};
                StringBuilder r = new StringBuilder();
                for (int j = 0; j < arabic.length; j++) while (v >= arabic[j]) {
                    v -= arabic[j];
                    r.append(roman[j]);
                }
                number = r.toString();
            } else number = String.valueOf(i + 1);
            // The stored position is the mark's character offset in the main text, which
            // buildReferencesJson later maps to a paragraph.
            out.add(new NoteReference(readIntAt(i, refs), kind, number, noteText));
        }
    }

    /**
     * Emits one JSON object for each reference that lies inside a main-text paragraph and whose
     * mark sits in an ordinary character run. The object holds position, paragraph index, kind,
     * number and text, plus size and italic flag. refs is sorted in place, so the caller's list
     * changes order.
     */
    public static JSONArray buildReferencesJson(HWPFDocument doc, Range main, ArrayList<NoteReference> refs) {
        try {
            JSONArray arr = new JSONArray();
            if (refs.isEmpty()) return arr;
            // Sort by body position
            refs.sort(Comparator.comparingInt(new OrderKeyExtractor((byte) 11)));
            // Paragraphs are walked only forward alongside the references, so the loop depends on
            // positions rising through the sorted list.
            int paraCount = main.numParagraphs();
            int paraIdx = 0;
            Range currentPara = paraCount == 0 ? null : main.getParagraph(paraIdx);
            for (int i = 0; i < refs.size(); i++) {
                NoteReference ref = refs.get(i);
                // References that share their position with a neighbour are skipped
                if (i > 0 && refs.get(i - 1).position == ref.position) continue;
                // Together with the previous test, this drops every reference in a group that
                // shares a position, not only the ones after the first.
                if (i + 1 < refs.size() && refs.get(i + 1).position == ref.position) continue;
                // Advance to the paragraph that ends after this position
                while (currentPara != null && currentPara.getEndOffset() <= ref.position) {
                    // Once the walk passes the last paragraph, currentPara becomes null and this
                    // reference and every later one are skipped.
                    if (++paraIdx >= paraCount) currentPara = null;
                    else currentPara = main.getParagraph(paraIdx);
                }
                // A position before the current paragraph's start falls in a gap between
                // paragraphs and is skipped without advancing.
                if (currentPara == null || currentPara.getStartOffset() > ref.position) continue;
                JSONObject stored = new JSONObject().put("order", ref.position).put("paragraph", paraIdx).put("kind", ref.kind).put("number", ref.number).put("text", ref.text);
                // A RuntimeException while reading the mark's run drops only this reference; the
                // memory guard exception still propagates.
                try {
                    // Marks in runs with these properties are skipped; the font size is kept in half-points
                    CharacterRun mark = new Range(ref.position, ref.position + 1, doc).getCharacterRun(0);
                    boolean special = mark.isSpecialCharacter() || mark.isObj() || mark.isOle2();
                    if (!special) {
                        // Example: a font size of 24 half-points stores 12.0; a size of 0 or above
                        // 100 points is not stored.
                        double size = mark.getFontSize() / 2.0;
                        if (size > 0 && size <= 100) stored.put("size", size);
                        // Italic flag of the mark
                        stored.put("italic", mark.isItalic());
                        arr.put(stored);
                    }
                } catch (DocumentMemoryGuardException e) {
                    throw e;
                } catch (RuntimeException skipStyle) {
                }
            }
            return arr;
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchanged without being declared.
            throw sneakyThrow(e);
        }
    }

    // Little-endian int at the given int index
    public static int readIntAt(int index, byte[] arr) {
        // Reads bytes 4*index to 4*index+3, lowest first. Example: bytes 01 02 00 00 give 0x0201 =
        // 513. Callers check the array length first, because an index past the end throws.
        return (arr[index << 2] & 255) | ((arr[(index << 2) + 1] & 255) << 8) | ((arr[(index << 2) + 2] & 255) << 16) | ((arr[(index << 2) + 3] & 255) << 24);
    }

    /**
     * Collects the note references and the section headers/footers of the document as JSON,
     * or returns null when there are none or the document does not fit the expected layout.
     */
    public static JSONObject buildDocumentJson(LinkedHashMap<Integer, byte[]> streams, HWPFDocument doc) {
        try {
            String text = doc.getDocumentText();
            Range main = doc.getRange();
            EnumMap<SubdocumentType, SubdocumentRange> stories = new EnumMap<>(SubdocumentType.class);
            // Stories follow each other in the document text in enum order
            int offset = 0;
            // Story lengths from the file information block are laid end to end. Example: a main
            // length of 100 and a footnote length of 20 place the footnote story at 100..120.
            for (SubdocumentType type : SubdocumentType.values()) {
                int len = doc.getFileInformationBlock().getSubdocumentTextStreamLength(type);
                // A negative length, or one running past the end of the text, makes the whole
                // document unusable.
                if (len < 0 || len > text.length() - offset) return null;
                stories.put(type, new SubdocumentRange(offset, len));
                offset += len;
            }
            // The main range must match the main story
            SubdocumentRange main0 = stories.get(SubdocumentType.MAIN);
            if (main0.length == 0 || main.getStartOffset() != 0 || main.getEndOffset() != main0.length) return null;
            // One budget of 65536 characters is shared by every note and header extraction that
            // follows, capping the total text produced.
            ViewThemeHelper budget = new ViewThemeHelper((byte) 4, false);
            budget.budget = 65536;
            ArrayList<NoteReference> notes = new ArrayList<>();
            // The three calls differ in table ids, in the data size per entry (2 bytes for notes,
            // 30 for comments) and in the reference character they expect.
            collectNoteReferences(doc, text, main0.length, stories.get(SubdocumentType.FOOTNOTE), streams, 2, 3, 2, (char) 2, "footnote", notes, budget);
            collectNoteReferences(doc, text, main0.length, stories.get(SubdocumentType.ENDNOTE), streams, 46, 47, 2, (char) 2, "endnote", notes, budget);
            collectNoteReferences(doc, text, main0.length, stories.get(SubdocumentType.ANNOTATION), streams, 4, 5, 30, (char) 5, "comment", notes, budget);
            JSONArray refs = buildReferencesJson(doc, main, notes);
            // Headers and footers draw on the same budget, so characters used by notes are no
            // longer available to them.
            JSONArray sections = buildSectionsJson(doc, streams, text, main0.length, stories.get(SubdocumentType.HEADER), budget);
            // Null is returned when neither array has entries.
            return refs.length() == 0 && sections.length() == 0 ? null : new JSONObject().put("refs", refs).put("sections", sections);
        } catch (DocumentMemoryGuardException oom) {
            throw oom;
        } catch (RuntimeException corrupted) {
            // Any other runtime failure while reading a malformed file yields null rather than a
            // partial result.
            return null;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds one object per section holding its start, flags, header and footer distances, and
     * each of the six story texts that is defined or carried over. sed must hold 8+6*count ints;
     * for example, a single section needs 14 ints, which is 56 bytes. A structural mismatch
     * returns the array while it is still empty. Exceeding the budget, or finding no text at all,
     * returns a new empty array.
     */
    public static JSONArray buildSectionsJson(HWPFDocument doc, LinkedHashMap<Integer, byte[]> streams, String text, int docLen, SubdocumentRange stories, ViewThemeHelper budget) throws JSONException {
        JSONArray sections = new JSONArray();
        ArrayList<SEPX> seps = new ArrayList<>(doc.getSectionTable().getSections());
        byte[] sed = streams.get(11);
        int count = seps.size(), len = stories.length, start = stories.start;
        if (len == 0 || count == 0 || count > 128 || sed == null || sed.length != (8 + 6 * count) << 2 || readIntAt(0, sed) != 0) return sections;
        // Story boundaries must be non-decreasing and end at the last character of the header story
        int last = sed.length / 4 - 2, lastCheck = -1;
        // Every entry except the last is checked. Example: with one section, entries 0 to 12 are
        // read and entry 12 must equal len-1.
        for (int i = 0; i <= last; i++) {
            int cp = readIntAt(i, sed);
            if (cp < lastCheck || cp >= len) return sections;
            lastCheck = cp;
        }
        if (lastCheck + 1 != len) return sections;
        // Sections must cover the main text without gaps or overlaps
        int cp = 0;
        for (SEPX s : seps) {
            // Each section must start where the previous one ended (the first at 0), be non-empty,
            // and start inside the main text; after the loop, the last end must reach docLen.
            if (s.getStart() != cp || s.getEnd() <= cp || cp >= docLen) return sections;
            cp = s.getEnd();
        }
        if (cp < docLen) return sections;
        // Bit 0 of entry 31 turns on separate even and odd headers for the whole document
        byte[] wwd7 = streams.get(31);
        boolean evenOdd = wwd7 != null && wwd7.length != 0 && (wwd7[0] & 1) != 0;
        // Stories carry over to later sections that do not define their own
        String[] result = new String[6];
        // remaining is a snapshot of the budget. It is charged for every section that outputs a
        // story, so carried-over text is charged again each time it repeats in a later section.
        int remaining = budget.budget;
        boolean anyText = false;
        for (int s = 0; s < count; s++) {
            // Dividing by 15 turns twips into pixels at 96 per inch. Example: 720 twips become
            // 48.0. A value that is negative or above 15000 (1000 pixels) is written as 0.
            SEPAbstractType props = seps.get(s).getSectionProperties();
            // Header and footer distances converted from twips; out-of-range values become 0
            JSONObject line = new JSONObject().put("start", seps.get(s).getStart()).put("titlePage", props.getFTitlePage()).put("evenOdd", evenOdd)
                    .put("headerTop", props.getDyaHdrTop() >= 0 && props.getDyaHdrTop() <= 15000 ? props.getDyaHdrTop() / 15.0 : 0).put("footerBottom", props.getDyaHdrBottom() >= 0 && props.getDyaHdrBottom() <= 15000 ? props.getDyaHdrBottom() / 15.0 : 0);
            // Six stories per section follow six leading entries, in headerFooterKeys order
            for (int k = 0; k < 6; k++) {
                // Story k of section s is bounded by entry 6+6s+k and the entry after it. Example:
                // section 0, slot 0 uses entries 6 and 7. Equal entries mean the section defines
                // no story there.
                int d0 = readIntAt(6 + 6 * s + k, sed), d1 = readIntAt(6 + 6 * s + k + 1, sed);
                if (d0 < d1) {
                    // A story that does not end in '\r', or whose text cannot be extracted,
                    // becomes an empty string, which still replaces any carried-over text.
                    result[k] = text.charAt(start + d1 - 1) == '\r' ? extractText(doc, text, start + d0, start + d1, budget) : null;
                    if (result[k] == null) result[k] = "";
                }
                if (result[k] != null) {
                    // Running over the budget discards every section, not only this one.
                    if ((remaining -= result[k].length()) < 0) return new JSONArray();
                    line.put(headerFooterKeys[k], result[k]);
                    anyText |= !result[k].isEmpty();
                }
            }
            sections.put(line);
        }
        // Sections that passed every check are still dropped when all their story texts are empty.
        if (!anyText) return new JSONArray();
        return sections;
    }

    /**
     * Fixes the requested orientation to the one currently shown. Rotations 0 and 90 map portrait
     * and landscape to the plain constants; rotations 180 and 270 map them to the reversed ones.
     * Any other configuration orientation leaves the request unchanged, and a failing request is
     * logged rather than thrown.
     */
    public static void lockOrientation(Activity activity) {
        if (activity != null) {
            int currentOrientation = activity.getResources().getConfiguration().orientation;
            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (display != null) {
                switch (display.getRotation()) {
                    case Surface.ROTATION_0: case Surface.ROTATION_90:
                        try {
                            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                        break;
                    case Surface.ROTATION_180: case Surface.ROTATION_270:
                        try {
                            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                        break;
                }
            }
        }
    }

    public static void lockOrientationFor(Context context) {
        // Contexts that are not activities are ignored.
        if (context instanceof Activity) lockOrientation((Activity) context);
    }

    // Plain text of [start, end), or null when it holds fields, flagged runs or invalid characters; its length is taken from the budget
    public static String extractText(HWPFDocument doc, String text, int start, int end, ViewThemeHelper budget) {
        // A slice longer than 4096 characters, or longer than the remaining budget, is refused
        // outright.
        if (start < 0 || end <= start || end > text.length() || end - start > 4096 || end - start > budget.budget) return null;
        Range run = new Range(start, end, doc);
        int runs = run.numCharacterRuns();
        // A range with no runs, or with more than 512 runs, is also refused.
        if (runs == 0 || runs > 512) return null;
        for (int i = 0; i < runs; i++) {
            CharacterRun part = run.getCharacterRun(i);
            if (part.isSpecialCharacter() || part.isObj() || part.isOle2()) return null;
        }
        StringBuilder sb = new StringBuilder(end - start);
        for (int p = start; p < end; p++) {
            char c = text.charAt(p);
            if (c >= '\u0013' && c <= '\u0015') return null;
            // Each '\r' becomes '\n' and swallows a '\n' that follows it. Example: "a\r\nb" yields
            // "a\nb".
            if (c == '\r') {
                sb.append('\n');
                if (p + 1 < end && text.charAt(p + 1) == '\n') p++;
            } else if (c == '\n' || c == '\t' || c >= ' ') {
                // Control characters below space, other than tab and newline, are dropped
                // silently. A high surrogate must be followed by a low one inside the slice, or
                // the slice is refused.
                if (Character.isHighSurrogate(c)) {
                    if (++p >= end || !Character.isLowSurrogate(text.charAt(p))) return null;
                    sb.append(c).append(text.charAt(p));
                } else {
                    // Lone low surrogates and non-characters make the text invalid
                    if (Character.isLowSurrogate(c) || c == '\uFFFF' || c == '\uFFFE') return null;
                    sb.append(c);
                }
            }
        }
        // The budget is charged the trimmed length. Example: "Note\r" becomes "Note" and costs 4.
        // A budget worn down this way makes later slices fail the length check.
        String clean = sb.toString().trim();
        budget.budget -= clean.length();
        return clean;
    }

    /**
     * Requests the orientation declared for the activity in its package info, falling back to
     * SCREEN_ORIENTATION_UNSPECIFIED when the lookup throws.
     */
    public static void unlockOrientation(Activity activity) {
        if (activity != null) {
            int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            try {
                ComponentName cn = activity.getComponentName();
                ActivityInfo ai = activity.getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                originalOrientation = ai.screenOrientation;
            } catch (Exception ignore) {}
            try {
                // A failing request is logged, not rethrown.
                activity.setRequestedOrientation(originalOrientation);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    public static void unlockOrientationFor(Context context) {
        if (context instanceof Activity) unlockOrientation((Activity) context);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable leaves unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler
        // sees that branch end.
        throw (T) thrown;
    }
}

// The flow marks of a legacy Word document's main text, as the editor draws them: tabs and manual line breaks
// inside paragraphs and blank paragraphs ("tab", "lineBreak", "blank", the names the OOXML editor uses), at most
// 4096; null when there are none or more.
package unnamed;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LegacyFlowBuilder {
    private static final int MAX_MARKS = 4096;

    private LegacyFlowBuilder() {
    }

    public static JSONArray build(HWPFDocument document) throws JSONException {
        Range range = document.getRange();
        JSONArray marks = new JSONArray();
        for (int index = 0; index < range.numParagraphs(); index++) {
            Paragraph paragraph = range.getParagraph(index);
            // Table cells end with their own marks; only body paragraphs are described.
            if (paragraph.isInTable()) continue;
            String text = paragraph.text();
            int length = text.length();
            while (length > 0 && (text.charAt(length - 1) == '\r' || text.charAt(length - 1) == '\u0007')) length--;
            if (length == 0) {
                marks.put(new JSONObject().put("paragraph", index).put("offset", 0).put("type", "blank"));
            }
            for (int offset = 0; offset < length; offset++) {
                char c = text.charAt(offset);
                // A vertical tab is Word's manual line break inside a paragraph.
                String type = c == '\t' ? "tab" : c == '\u000B' ? "lineBreak" : null;
                if (type != null) marks.put(new JSONObject().put("paragraph", index).put("offset", offset).put("type", type));
            }
            if (marks.length() > MAX_MARKS) return null;
        }
        return marks.length() == 0 ? null : marks;
    }
}

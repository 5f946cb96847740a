package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

// What an edited block's HTML turns into: its runs, paragraph format, colours by hex, and the one line-height and alignment it may set.
public final class HtmlEditState {
    public final RtfFormat paragraph;
    public final ArrayList runs = new ArrayList();
    public final HashMap colors = new HashMap();
    public Integer lineSpacing;
    public Integer lineSpacingMode;
    public String alignment;
    public boolean pendingBreak;

    public HtmlEditState(RtfFormat paragraphFormat) {
        this.paragraph = paragraphFormat.copy();
    }

    /** Adds text in the given format, joining it to the last run when that run looks the same. */
    public void append(String text, RtfFormat format) {
        if (text.isEmpty()) {
            return;
        }
        RtfRun last = runs.isEmpty() ? null : (RtfRun) runs.get(runs.size() - 1);
        if (last == null || !last.format.sameRunFormat(format)) {
            last = new RtfRun(format.copy());
            runs.add(last);
        }
        last.text.append(text);
    }
}

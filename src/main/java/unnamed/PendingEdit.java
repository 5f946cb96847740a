/* One requested edit of a legacy Word text run: the run, the edit's JSON and the new text. */
package unnamed;

import org.json.JSONObject;

public final class PendingEdit {
    public final TextRun run;
    public final JSONObject edit;
    public final String text;

    public PendingEdit(TextRun run, JSONObject edit, String text) {
        this.run = run;
        this.edit = edit;
        this.text = text;
    }
}

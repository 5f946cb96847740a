/*
 * Parses on whatever thread runs it, then posts the outcome to the activity's main handler, where
 * the activity's fields are set. A parse that throws a RuntimeException leaves null, which shows
 * the load-error dialog instead of loading the page.
 */
package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.edit.HtmlRichDocument;

/** Parses the HTML editor's source into its editable document off the main thread (kind 0), then loads it into the page. */
public final class SourceLoadTask implements Runnable {
    public final byte kind;
    public final EditHtmlActivity activity;
    public final String source;
    public final boolean xhtml;

    public SourceLoadTask(byte kind, EditHtmlActivity activity, String source, boolean xhtml) {
        this.kind = kind;
        this.activity = activity;
        this.source = source;
        this.xhtml = xhtml;
    }

    @Override
    public void run() {
        HtmlRichDocument parsed;
        try {
            parsed = HtmlRichDocument.parse(source, xhtml);
        } catch (RuntimeException e) {
            parsed = null;
        }
        // A second variable that the lambda can capture, since parsed is assigned twice and so is
        // not effectively final.
        HtmlRichDocument document = parsed;
        activity.mainHandler.post(() -> {
            // The activity may be destroyed while the parse runs; the posted step then does
            // nothing.
            if (activity.destroyed) {
                return;
            }
            if (document == null) {
                activity.showErrorDialog(R.string.html_edit_load_error, new ActivityRunnable(activity, (byte) 1));
                return;
            }
            activity.richDocument = document;
            activity.loadDocument();
        });
    }
}

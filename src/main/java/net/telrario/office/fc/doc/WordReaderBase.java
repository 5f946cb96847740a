/*
 * Base class for the Word readers. `getModel` builds the WPDocument once through the subclass's
 * `read`, keeps it on success and drops it on failure, so a later call reads again. `run` makes
 * styled text leaves, and `updateWordCountOnUI` counts the model's text and posts the result to
 * the frame.
 */
package net.telrario.office.fc.doc;

import android.app.Activity;

import net.telrario.office.simpletext.model.AttrManager;
import net.telrario.office.simpletext.model.LeafElement;
import net.telrario.office.system.AbstractReader;
import net.telrario.office.system.Controllable;
import net.telrario.office.system.IMainFrame;
import net.telrario.office.wp.model.WPDocument;

/** What the Word readers share: the model they fill and the word count they report. */
abstract class WordReaderBase extends AbstractReader {
    protected WPDocument document;
    private boolean finished;

    WordReaderBase(Controllable control, String filePath) {
        this.control = control;
        this.filePath = filePath;
    }

    @Override
    public Object getModel() throws Exception {
        // Built lazily. Once a read succeeds, every later call returns the same object without
        // reading again.
        if (document == null) {
            document = new WPDocument();
            boolean complete = false;
            try {
                read(document);
                complete = true;
            } catch (Exception e) {
                throw translate(e);
            } finally {
                // A partly filled model is discarded, so a failed read leaves no half-built
                // document behind.
                if (!complete) {
                    document = null;
                }
            }
        }
        // Reached only after a successful read, because an exception skips it. From then on
        // `requestDispose` returns false.
        finished = true;
        return document;
    }

    abstract void read(WPDocument document) throws Exception;

    @Override
    public boolean isReaderFinish() {
        return finished;
    }

    @Override
    public boolean requestDispose() {
        return !finished;
    }

    /**
     * The colour is always set. Bold, italic and underline are set only when true, and the size
     * only when it is above 0.
     */
    static LeafElement run(String text, boolean bold, boolean italic, boolean underline, int size, int color) {
        LeafElement leaf = new LeafElement(text);
        AttrManager.AttributeSet a = (AttrManager.AttributeSet) leaf.getAttribute();
        if (bold) a.setAttribute(AttrManager.FONT_BOLD, 1);
        if (italic) a.setAttribute(AttrManager.FONT_ITALIC, 1);
        if (underline) a.setAttribute(AttrManager.FONT_UNDERLINE, 1);
        if (size > 0) a.setAttribute(AttrManager.FONT_SIZE, size);
        a.setAttribute(AttrManager.FONT_COLOR, color);
        return leaf;
    }

    /** Hands the counts of the read text to the frame on the UI thread. */
    public void updateWordCountOnUI() {
        Controllable c = control;
        if (c == null || document == null) return;
        IMainFrame frame = c.getMainFrame();
        Activity activity = c.getActivity();
        // The counting runs on the calling thread; only the finished result is handed to the UI
        // thread. Nothing happens if there is no control or no document yet.
        WordCount count = WordCount.of(document.getText(0, document.getLength()));
        if (frame != null && activity != null) activity.runOnUiThread(() -> frame.setWordCount(count));
    }
}

/*
 * Parses a slide part through SAX callbacks that build one paragraph at a time: a DrawingML p
 * start opens a fresh text buffer, t runs and br breaks append to it up to 12000 chars, and the
 * matching p end hands it to builder. titleShape, set by a ph element, becomes each new
 * paragraph's heading flag, and skipDepth mutes all callbacks inside a Fallback element until it
 * closes.
 */
package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.tablet.OoxmlPartHandler;
import net.telrario.officereader.ui.tablet.TabletOfficePreviewReader;
import net.telrario.officereader.ui.tablet.TabletPreviewBlockBuilder;

import org.xml.sax.Attributes;

/**
 * Reads one slide part: every DrawingML paragraph (a:p) becomes a preview paragraph, a heading
 * when its shape is the title placeholder. The fallback branch of alternate content is skipped.
 * text holds the paragraph being read; the reader flushes it when the parse stops early.
 */
public final class SlideHandler extends OoxmlPartHandler {
    public final TabletPreviewBlockBuilder builder = new TabletPreviewBlockBuilder();
    public StringBuilder text;
    public boolean heading;

    private boolean titleShape;
    private boolean inText;
    private int skipDepth;

    public SlideHandler(BooleanSupplier cancel) {
        super(cancel);
    }

    @Override
    protected void onStart(String namespace, String name, Attributes attributes) {
        if (skipDepth > 0) {
            return;
        }
        if ("Fallback".equals(name)) {
            // The Fallback's depth is kept so that onEnd clears skipDepth only on the end tag at
            // that same depth.
            skipDepth = depth;
            return;
        }
        boolean drawing = TabletOfficePreviewReader.isDrawingMlNamespace(namespace);
        switch (name) {
            case "sp":
            case "graphicFrame":
                if (!drawing) {
                    titleShape = false;
                }
                break;
            case "ph": {
                String type = attributes.getValue("type");
                // A ph without a type attribute gives null, so it clears titleShape.
                titleShape = "title".equals(type) || "ctrTitle".equals(type);
                break;
            }
            case "p":
                if (drawing) {
                    text = new StringBuilder();
                    heading = titleShape;
                }
                break;
            case "t":
                // A t element outside DrawingML, or one with no paragraph open, turns inText off.
                inText = drawing && text != null;
                break;
            case "br":
                if (drawing && text != null) {
                    // A line break becomes a space, so both lines stay in one preview paragraph.
                    TabletOfficePreviewReader.appendTruncated(text, " ", 12000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onText(char[] ch, int start, int length) {
        if (inText && text != null) {
            TabletOfficePreviewReader.appendTruncated(text, new String(ch, start, length), 12000);
        }
    }

    @Override
    protected void onEnd(String namespace, String name) throws PreviewLimitReachedException {
        if (skipDepth > 0) {
            if (depth == skipDepth) {
                skipDepth = 0;
            }
            return;
        }
        boolean drawing = TabletOfficePreviewReader.isDrawingMlNamespace(namespace);
        if ("t".equals(name)) {
            inText = false;
        } else if ("p".equals(name) && drawing && text != null) {
            String value = text.toString();
            // text is nulled before addParagraph so that an early-stop flush by the reader cannot
            // add this paragraph a second time.
            text = null;
            builder.addParagraph(value, heading);
        } else if (("sp".equals(name) || "graphicFrame".equals(name)) && !drawing) {
            titleShape = false;
        }
    }
}

/*
 * Extracts the text of a notes-slide XML part's body placeholder by streaming it through a SAX
 * handler. The handler keeps one state per nesting depth and advances only along root, cSld,
 * spTree, sp, then nvSpPr/nvPr/ph or txBody/p/r/t. Any other element gets state 0, so its whole
 * subtree is ignored. Each shape's t text is gathered with a newline per paragraph. The first
 * shape whose ph type is body and whose trimmed text is non-blank fixes the result.
 */
package net.telrario.office.fc.ppt.reader;

import java.io.InputStream;

import net.telrario.office.fc.dom4j.io.SAXReader;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class NotesReader {
    private NotesReader() {
    }

    /**
     * Returns the trimmed body text, or null when no body shape has non-blank text. If parsing
     * fails, the reader is still closed, and any close failure is attached to the parse failure as
     * suppressed before that failure is rethrown.
     */
    public static String read(InputStream in) throws Exception {
        Handler handler = new Handler();
        SAXReader reader = SAXReader.forEvents(handler);
        try {
            reader.read(in);
        } catch (Throwable throwable) {
            try {
                reader.close();
            } catch (Throwable suppressed) {
                throwable.addSuppressed(suppressed);
            }
            throw throwable;
        }
        reader.close();
        return Handler.getResult(handler);
    }

    private static final class Handler extends DefaultHandler {
        private static final int ROOT = 1;
        private static final int CSLD = 2;
        private static final int TREE = 3;
        private static final int SHAPE = 4;
        private static final int NV_SHAPE = 5;
        private static final int NV = 6;
        private static final int PLACEHOLDER = 7;
        private static final int BODY = 8;
        private static final int PARA = 9;
        private static final int RUN = 10;
        private static final int TEXT = 11;

        /**
         * Indexed by depth, with the document element at depth 1. states holds each open element's
         * state, and seen holds the bit flags for once-only children that element has already
         * opened.
         */
        private final int[] states = new int[257];
        private final int[] seen = new int[257];
        private final StringBuilder text = new StringBuilder(128);
        private int depth;
        private String type;
        private String result;

        public static String getResult(Handler handler) {
            return handler.result;
        }

        /**
         * True only for the first child of the current parent that claims this bit, so a second
         * cSld, spTree, txBody or t under the same parent stays at state 0. Under a shape, nvSpPr
         * uses bit 1 and txBody uses bit 2, so each can win once.
         */
        private boolean first(int bit) {
            if ((seen[depth - 1] & bit) != 0) {
                return false;
            }
            seen[depth - 1] |= bit;
            return true;
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Keeps only character data directly inside a t element, and none once a result
            // exists.
            if (result == null && states[depth] == TEXT) {
                text.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String name) {
            if (result == null) {
                int state = states[depth];
                // Every closed paragraph adds a newline, even one with no runs. For example,
                // paragraphs A and B give "A\nB\n", which the trim below stores as "A\nB".
                if (state == PARA) {
                    text.append('\n');
                } else if (state == SHAPE && "body".equals(type)) {
                    String value = text.toString().trim();
                    if (!value.isEmpty()) result = value;
                }
            }
            depth--;
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) {
            depth++;
            // Clears flags left by an earlier element at this depth, because first() reads them as
            // belonging to this element.
            seen[depth] = 0;
            String element = localName.isEmpty() ? name : localName;
            // The document element always starts in the root state
            int state = depth == 1 ? ROOT : 0;
            if (depth != 1) {
                int parent = states[depth - 1];
                switch (parent) {
                    case ROOT:
                        if ("cSld".equals(element) && first(1)) state = CSLD;
                        break;
                    case CSLD:
                        if ("spTree".equals(element) && first(1)) state = TREE;
                        break;
                    case TREE:
                        if ("sp".equals(element)) {
                            // Resets text and type so that neither carries over from an earlier
                            // shape.
                            text.setLength(0);
                            type = null;
                            state = SHAPE;
                        }
                        break;
                    case SHAPE:
                        if ("nvSpPr".equals(element) && first(1)) state = NV_SHAPE;
                        else if ("txBody".equals(element) && first(2)) state = BODY;
                        break;
                    case NV_SHAPE:
                        if ("nvPr".equals(element) && first(1)) state = NV;
                        break;
                    case NV:
                        if ("ph".equals(element) && first(1)) {
                            state = PLACEHOLDER;
                            // Takes the first attribute named type; with none, type stays null and
                            // the shape cannot supply the result.
                            for (int i = 0; i < attributes.getLength(); i++) {
                                if ("type".equals(attributes.getLocalName(i))
                                        || "type".equals(attributes.getQName(i))) {
                                    type = attributes.getValue(i);
                                    break;
                                }
                            }
                        }
                        break;
                    case BODY:
                        if ("p".equals(element)) state = PARA;
                        break;
                    case PARA:
                        if ("r".equals(element)) state = RUN;
                        break;
                    case RUN:
                        if ("t".equals(element) && first(1)) state = TEXT;
                        break;
                    // Children of PLACEHOLDER, TEXT or state-0 elements get state 0, which keeps
                    // their descendants at 0 as well.
                    default:
                        state = 0;
                }
            }
            states[depth] = state;
        }
    }
}

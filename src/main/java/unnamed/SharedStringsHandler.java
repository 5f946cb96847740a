/*
 * Called by the OoxmlPartHandler base through onStart, onText and onEnd, using the element depth
 * the base keeps; it fills strings with the text of each needed si item, keyed by its 0-based
 * position. The handler never returns early itself: it ends the parse by throwing
 * PreviewLimitReachedException(false), after which the caller reads strings.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.tablet.OoxmlPartHandler;
import net.telrario.officereader.ui.tablet.TabletOfficePreviewReader;

import org.xml.sax.Attributes;

/**
 * Reads the shared strings part, keeping only the indexes the previewed cells need (each at most
 * 256 characters). Phonetic runs (rPh) are left out. The parse stops once every needed index is
 * read or the last needed index is passed.
 */
public final class SharedStringsHandler extends OoxmlPartHandler {
    public final Set<Integer> needed;
    public final Map<Integer, String> strings = new HashMap<>();
    private final int lastNeeded;
    private int index = -1;
    private StringBuilder item;
    private boolean inText;
    private int phoneticDepth;

    public SharedStringsHandler(BooleanSupplier cancel, Set<Integer> needed) {
        super(cancel);
        this.needed = needed;
        // An empty set gives -1, so the first si already throws and the parse ends with no
        // strings.
        this.lastNeeded = needed.isEmpty() ? -1 : Collections.max(needed);
    }

    @Override
    protected void onStart(String namespace, String name, Attributes attributes) throws PreviewLimitReachedException {
        if ("si".equals(name)) {
            index++;
            if (index > lastNeeded) {
                throw new PreviewLimitReachedException(false);
            }
            item = needed.contains(index) ? new StringBuilder() : null;
        } else if ("rPh".equals(name)) {
            // Keeps the depth of the rPh start; only the end at that same depth resets it to 0 and
            // lets t text through again.
            phoneticDepth = depth;
        } else if ("t".equals(name)) {
            inText = item != null && phoneticDepth == 0;
        }
    }

    @Override
    protected void onText(char[] ch, int start, int length) {
        if (inText && item != null) {
            TabletOfficePreviewReader.appendTruncated(item, new String(ch, start, length), 256);
        }
    }

    @Override
    protected void onEnd(String namespace, String name) throws PreviewLimitReachedException {
        if ("t".equals(name)) {
            inText = false;
        } else if ("rPh".equals(name) && depth == phoneticDepth) {
            phoneticDepth = 0;
        } else if ("si".equals(name)) {
            if (item != null) {
                strings.put(index, item.toString());
                item = null;
            }
            // Only needed indexes are stored, so reaching the set's size means every one is read.
            if (strings.size() >= needed.size()) {
                throw new PreviewLimitReachedException(false);
            }
        }
    }
}

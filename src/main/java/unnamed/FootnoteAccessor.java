/*
 * Maps an Integer index to a footnote element of the wrapped store. Mode 0 reads the existing
 * footnote at that index and any other mode inserts a new one there, each under the store's
 * monitor lock.
 */
package unnamed;

import java.util.function.Function;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFtnEdn;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTFootnotesImpl;

public final class FootnoteAccessor implements Function {
    public final byte mode;
    public final CTFootnotesImpl footnotes;

    public FootnoteAccessor(CTFootnotesImpl footnotes, byte mode) {
        this.mode = mode;
        this.footnotes = footnotes;
    }

    @Override
    public final Object apply(Object id) {
        CTFootnotesImpl store = this.footnotes;
        // Unboxing throws NullPointerException for a null id.
        int index = (Integer) id;
        switch (this.mode) {
            case 0: {
                CTFtnEdn footnote;
                synchronized (store.monitor()) {
                    footnote = store.getFootnoteArray(index);
                    // A null result becomes IndexOutOfBoundsException, so a read returns only a
                    // footnote that is present.
                    if (footnote == null) {
                        throw new IndexOutOfBoundsException();
                    }
                }
                return footnote;
            }
            default: {
                CTFtnEdn footnote;
                synchronized (store.monitor()) {
                    footnote = store.insertNewFootnote(index);
                }
                return footnote;
            }
        }
    }
}

/*
 * Maps an Integer index to a slide master id entry of the list. Type 0 returns the existing entry
 * and throws IndexOutOfBoundsException when it is null. Any other type inserts a new entry at that
 * index. Both run under the list's monitor.
 */
package unnamed;

import java.util.function.Function;

import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideMasterIdListEntry;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTSlideMasterIdListImpl;

public final class SlideMasterIdEntryFunction implements Function {
    public final byte type;
    public final CTSlideMasterIdListImpl list;

    public SlideMasterIdEntryFunction(CTSlideMasterIdListImpl list, byte type) {
        this.type = type;
        this.list = list;
    }

    @Override
    public final Object apply(Object index) {
        CTSlideMasterIdListEntry entry;
        CTSlideMasterIdListImpl list = this.list;
        // A non-Integer argument throws ClassCastException, and null fails on unboxing.
        int idx = (Integer) index;
        switch (this.type) {
            default:
                synchronized (list.monitor()) {
                    entry = list.insertNewSldMasterId(idx);
                }
                return entry;
            case 0:
                synchronized (list.monitor()) {
                    entry = list.getSldMasterIdArray(idx);
                    if (entry == null) {
                        throw new IndexOutOfBoundsException();
                    }
                }
                return entry;
        }
    }
}

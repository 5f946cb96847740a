/*
 * An ArrayList that also keeps its starting capacity cut down to a byte, plus a boolean flag.
 */
package unnamed;

import java.util.ArrayList;

public final class ByteFlagList extends ArrayList {
    public final byte flagByte;
    public final boolean flagSet;

    public final boolean isFlagEmpty() {
        // This is true only when flagSet is true and the list is empty, because size() is never
        // below 0.
        return this.size() < (this.flagSet ? 1 : 0) ? true : false;
    }

    public ByteFlagList(int capacity, int flag) {
        super(capacity);
        this.flagByte = ((byte)capacity);
        this.flagSet = flag != 0 ? true : false;
    }
}

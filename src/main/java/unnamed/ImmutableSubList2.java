/*
 * Read-only view of a contiguous range of another immutable list, shifting indices by a fixed
 * offset without copying.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class ImmutableSubList2 extends ImmutableListBase implements RandomAccess {
    public final ImmutableListBase backing;
    public final int offset;
    public final int size;

    @Override
    public final int count() {
        return this.size;
    }

    public ImmutableSubList2(ImmutableListBase backing, int offset, int end) {
        super(0);
        this.backing = backing;
        this.offset = offset;
        Bounds.checkRange(offset, end, backing.count());
        // Size is end minus offset, taken after the range check; offset 2 and end 5 give 3.
        this.size = end - offset;
    }

    @Override
    public final Object get(int index) {
        int size = this.size;
        if (index < 0 || index >= size) {
            AppLogger.fail(CodeUtils.formatIntPair(index, size, "index: ", ", size: "));
            return null;
        }
        return this.backing.get(index + this.offset);
    }

    @Override
    public final List subList(int from, int to) {
        Bounds.checkRange(from, to, this.size);
        int offset = this.offset;
        // Builds on the backing list rather than on this view, so offsets add only once: offset 2,
        // from 1, to 3 gives backing range 3 to 5.
        return new ImmutableSubList2(this.backing, from + offset, offset + to);
    }
}

// The phonetic extension of a legacy workbook's shared string, with its raw extra bytes; equal entries hold equal data.
package unnamed;

import java.util.Arrays;
import java.util.Objects;

import org.apache.poi.hssf.record.common.ExtRst;

public final class SharedStringEntry {
    public final ExtRst extRst;
    public final byte[] extraData;

    public SharedStringEntry(ExtRst extRst, byte[] extraData) {
        this.extRst = extRst;
        this.extraData = extraData;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SharedStringEntry)) return false;
        SharedStringEntry other = (SharedStringEntry) o;
        return Objects.equals(extRst, other.extRst) && Arrays.equals(extraData, other.extraData);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(extRst) + Arrays.hashCode(extraData);
    }
}

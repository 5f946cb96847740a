// What a conditional formatting rule evaluated over its cells: the matching cell keys and, for fill rules
// (colour scales), each cell's own fill and the distinct fills used.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class RuleFormatSpec {
    public final byte kind;
    public final Object cells = new HashSet<Long>();
    public final Object cellFills = new HashMap<Long, Object>();
    public final Object fillObjects = new ArrayList<Object>();
    public boolean hasFill;

    public RuleFormatSpec(byte kind) {
        this.kind = kind;
    }
}

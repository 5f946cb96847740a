package unnamed;

import java.util.Collection;
import java.util.Set;

public final class SetWrapper extends dramerex.j64 implements Set {
    public SetWrapper(Collection coll) {
        super(coll);
    }
}

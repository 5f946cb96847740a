/*
 * An abstract base list that declares fast indexed access through RandomAccess and passes false to
 * BaseList.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class AbstractRandomList extends AbstractListBase implements RandomAccess {
    protected AbstractRandomList() {
        super(false);
    }
}

// Base of the app's own list copies; resizable tells whether the list may grow or shrink.
package unnamed;

import java.util.AbstractList;

public abstract class AbstractListBase extends AbstractList {
    public final boolean resizable;

    protected AbstractListBase() {
        this(true);
    }

    protected AbstractListBase(boolean resizable) {
        this.resizable = resizable;
    }
}

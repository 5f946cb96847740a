// Base of the app's read-only list copies; the list behaviour comes from java.util.AbstractList.
package unnamed;

import java.util.AbstractList;

public abstract class AbstractSequence<E> extends AbstractList<E> {
}

// A sequence whose elements are reached by index: the app's name for java.util.List.
package unnamed;

import java.util.List;

public interface IndexedSequence<E> extends List<E> {
}

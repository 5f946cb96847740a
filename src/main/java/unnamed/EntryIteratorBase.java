// Base of the iterators over a map's entries or their parts.
package unnamed;

import java.util.Iterator;

public abstract class EntryIteratorBase implements Iterator {
}

// An iterator that hands its calls on to another one.
package unnamed;

import java.util.Iterator;

public interface DelegatingIterator extends Iterator {
}

// Base of the app's read-only list views: changing methods throw, as AbstractList's do.
package unnamed;

import java.util.AbstractList;

public abstract class AbstractReadOnlyList extends AbstractList {
}

// Base of the app's own typed lists.
package unnamed;

import java.util.AbstractList;

public abstract class ListBase extends AbstractList {
}

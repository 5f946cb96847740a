/* Base of the app's read-only collections. */
package unnamed;

import java.util.AbstractCollection;

public abstract class AbstractCollectionBase extends AbstractCollection {
}

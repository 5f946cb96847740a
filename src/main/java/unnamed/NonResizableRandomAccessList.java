/*
 * Random-access list base whose constructor always passes false to AbstractListBase.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class NonResizableRandomAccessList extends AbstractListBase implements RandomAccess
{
    protected NonResizableRandomAccessList() {
        super(false);
    }
}

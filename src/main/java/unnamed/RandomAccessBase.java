/*
 * Marks the list base as RandomAccess and ListInterface, adding no members.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class RandomAccessBase extends AbstractListBase implements RandomAccess, ListInterface
{
}

/*
 * Abstract base joining AbstractSequence with IndexedSequence and the RandomAccess marker, with no
 * members of its own.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class AbstractRandomAccessSequence extends AbstractSequence
        implements
        IndexedSequence,
        RandomAccess
{
}

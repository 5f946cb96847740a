/*
 * Random-access list base whose subclasses must accept an index value and a boolean flag.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class AbstractTypedList extends ListBase implements RandomAccess {

  public abstract void setIndex(int indexValue);

  public abstract void setFlag(boolean flag);
}

/*
 * Abstract list base marked RandomAccess whose base constructor always receives false.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class AbstractRandomAccessList extends AbstractListBase implements RandomAccess {

  protected AbstractRandomAccessList() {
    super(false);
  }
}

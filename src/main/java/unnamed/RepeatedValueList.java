/*
 * List that also exposes an underlying object through getUnderlying.
 */
package unnamed;

import java.util.List;

public interface RepeatedValueList extends List {

  Object getUnderlying();
}

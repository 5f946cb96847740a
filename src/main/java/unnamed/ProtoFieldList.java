/*
 * List type for message fields that also exposes a single value, the underlying elements and a
 * seal operation.
 */
package unnamed;

import java.util.List;

public interface ProtoFieldList extends List {
   Object getValue();

   List getElements();

   void seal();
}

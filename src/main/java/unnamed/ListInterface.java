// The list type that the app's random-access list bases declare.
package unnamed;

import java.util.List;

public interface ListInterface extends List {
}

/* Makes new instances of one class; the app's name for Objenesis' ObjectInstantiator. */
package unnamed;

import org.objenesis.instantiator.ObjectInstantiator;

public interface Instantiator extends ObjectInstantiator {
}

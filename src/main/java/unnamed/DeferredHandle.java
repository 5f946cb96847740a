// A component that may become available later: Firebase's Deferred, as a ServiceLocator hands it out.
package unnamed;

import com.google.firebase.inject.Deferred;

public interface DeferredHandle extends Deferred {
}

/*
 * Binder interface whose DESCRIPTOR is built by replacing '$' with '.' at class initialization.
 */
package unnamed;

import android.os.IInterface;

public interface MultiInstanceInvalidationService extends IInterface {
    String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');
}

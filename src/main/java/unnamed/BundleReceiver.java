// The remote interface that receives a Bundle (BundleReceiverProxy is its client side).
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface BundleReceiver extends IInterface {
    void receive(Bundle bundle);
}

/* Queued when a predictive back gesture starts: readies the fragment manager's top back-stack record for the gesture. */
package unnamed;

import androidx.fragment.app.FragmentManager;

public final class BackStartOperation {
    public final FragmentManager fragmentManager;

    public BackStartOperation(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}

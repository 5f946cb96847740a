// Stand-in for the in-app update library (not served): no store to ask, so no update flow runs and nothing is held.
package eu.dkaratzas.android.inapp.update;

public class InAppUpdateManager {

    /** Releases the update listener; the stand-in registers none. */
    public void onDestroy() {
    }
}

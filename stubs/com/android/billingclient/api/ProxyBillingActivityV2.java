// Stand-in for the Play Billing library (not served): the activity that relays store dialogs' results to their
// receivers. The stand-in store launches no dialog, so the receivers stay unset.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.ResultReceiver;

public class ProxyBillingActivityV2 extends Activity {
    /** Receivers of the external offer dialog (D), external offer flow (E), external link flow (F) and subscription management (H). */
    public ResultReceiver D, E, F, H;
}

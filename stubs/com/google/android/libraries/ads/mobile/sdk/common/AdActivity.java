// Stand-in for the mobile ads SDK's full-screen ad activity (not served): the stand-in ads show in a dialog
// (com.google.android.gms.ads.BlankAd), so it is never started.
package com.google.android.libraries.ads.mobile.sdk.common;

import android.app.Activity;

public class AdActivity extends Activity {
}

// Stand-in for the mobile ads SDK's full-screen ad activity (not served): no ad loads, so it is never started.
package com.google.android.libraries.ads.mobile.sdk.common;

import android.app.Activity;

public class AdActivity extends Activity {
}
